// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command: an entity (player) or none (console), where, with which permission level.
 * Every message sent to it is kept and also forwarded to its output.
 */
public class CommandSourceStack {
    private final CommandSource output;
    private final Vec3 position;
    private final ServerLevel level;
    private final IntSupplier permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;
    private final List<Component> messages = new ArrayList<>();

    /**
     * permissionLevel is asked on each check (so a player's level can change); entity may be null.
     */
    public CommandSourceStack(CommandSource output, Vec3 position, ServerLevel level, IntSupplier permissionLevel,
            String textName, MinecraftServer server, Entity entity) {
        this.output = output == null ? CommandSource.NULL : output;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel == null ? () -> 0 : permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    public CommandSourceStack(CommandSource output, Vec3 position, ServerLevel level, int permissionLevel,
            String textName, MinecraftServer server, Entity entity) {
        this(output, position, level, () -> permissionLevel, textName, server, entity);
    }

    public String getTextName() {
        return textName;
    }

    public Vec3 getPosition() {
        return position;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean isPlayer() {
        return entity instanceof ServerPlayer;
    }

    /** The player, or null when the source is not a player. */
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public PermissionSet permissions() {
        return PermissionSet.forLevel(permissionLevel);
    }

    public void sendSystemMessage(Component message) {
        synchronized (messages) {
            messages.add(message);
        }
        output.sendSystemMessage(message);
    }

    public void sendFailure(Component message) {
        if (output.acceptsFailure()) {
            sendSystemMessage(message);
        }
    }

    @Override
    public String toString() {
        return "CommandSourceStack{" + textName + "}";
    }
}
