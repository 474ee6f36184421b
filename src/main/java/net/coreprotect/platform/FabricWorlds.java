/*
 * Forwards world-name and chunk-coordinate lookups to the current FabricAdapters implementation.
 * The adapter is fetched anew on each call, and nothing is cached here.
 */
package net.coreprotect.platform;

import net.coreprotect.fabric.adapter.FabricAdapters;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class FabricWorlds {
    private FabricWorlds() {
    }

    public static String name(Level level) {
        return FabricAdapters.get().worldName(level);
    }

    public static int chunkX(ChunkPos pos) {
        return FabricAdapters.get().chunkX(pos);
    }

    public static int chunkZ(ChunkPos pos) {
        return FabricAdapters.get().chunkZ(pos);
    }
}
