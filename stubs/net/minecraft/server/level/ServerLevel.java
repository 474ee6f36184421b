// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * A server-side level: {@code new ServerLevel(server, Level.OVERWORLD)}, then e.g.
 * {@code level.setFlatGround(63, Blocks.STONE.defaultBlockState())}. Everything else is in {@link Level}.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** Looks in this level first, then in every level of the server. */
    public Entity getEntityInAnyDimension(UUID uuid) {
        Entity entity = getEntity(uuid);
        if (entity != null || server == null) {
            return entity;
        }
        for (ServerLevel level : server.getAllLevels()) {
            entity = level.getEntity(uuid);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }
}
