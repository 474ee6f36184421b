// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;

/**
 * A connected player on the server. It keeps every system message sent to it ({@link #getSentMessages()}),
 * has a permission level (0 normal, 4 operator) and a connection that records the packets sent to it
 * (replaced by PlayerList.placeNewPlayer).
 */
public class ServerPlayer extends Player implements CommandSource {
    private final MinecraftServer server;
    private final List<Component> sentMessages = Collections.synchronizedList(new ArrayList<>());
    private int permissionLevel;
    private boolean creative;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    // ---- permissions and game mode ----

    public int getPermissionLevel() {
        return permissionLevel;
    }

    /** 0 for a normal player, 4 for an operator. */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean isCreative() {
        return creative;
    }

    // ---- messages ----

    @Override
    public void sendSystemMessage(Component message) {
        sentMessages.add(message);
    }

    /** Every system message sent to this player, oldest first (a copy). */
    public List<Component> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<>(sentMessages);
        }
    }

    public void clearSentMessages() {
        sentMessages.clear();
    }

    // ---- movement ----

    /**
     * Moves the player into the level (and, if it was listed in its old level, into the new level's entity
     * list) at the position with the rotations. Components named in relative are added to the current values
     * instead. Resets the fall distance. Always succeeds.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relative, float yRot, float xRot,
            boolean resetCamera) {
        Set<Relative> rel = relative == null ? Set.of() : relative;
        double nx = rel.contains(Relative.X) ? getX() + x : x;
        double ny = rel.contains(Relative.Y) ? getY() + y : y;
        double nz = rel.contains(Relative.Z) ? getZ() + z : z;
        float nyRot = rel.contains(Relative.Y_ROT) ? getYRot() + yRot : yRot;
        float nxRot = rel.contains(Relative.X_ROT) ? getXRot() + xRot : xRot;
        ServerLevel current = level();
        if (level != null && level != current) {
            // A player listed in its old level moves to the new level's list.
            if (current != null && current.getEntity(getUUID()) == this) {
                current.removeEntity(this);
                level.addFreshEntity(this);
            }
            else {
                setLevel(level);
            }
        }
        moveTo(nx, ny, nz, nyRot, nxRot);
        fallDistance = 0.0;
        return true;
    }

    /** A source for this player: messages go to sendSystemMessage, permissions follow getPermissionLevel(). */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this::sendSystemMessage, position(), (ServerLevel) level(), this::getPermissionLevel,
                getGameProfile().name(), server, this);
    }
}
