/*
 * Adapts a Minecraft command source to the PlatformSender interface. Permission checks map dotted
 * node names onto coreprotect-namespace identifiers and ask the current FabricAdapters for the
 * answer. Messages go through LegacyText or ComponentChat, with hover events taken from the
 * runtime config. Teleport and block previews act only for players; location also works for
 * command blocks.
 */
package net.coreprotect.platform;

import java.util.Locale;
import java.util.Objects;

import net.coreprotect.CoreProtect;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.fabric.McBridge;
import net.coreprotect.fabric.adapter.FabricAdapters;
import net.coreprotect.services.CoreProtectRuntime;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.CommandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class FabricPlatformSender implements PlatformSender {
    private static final String PERMISSION_PREFIX = "coreprotect.";

    private final CommandSourceStack source;

    public FabricPlatformSender(CommandSourceStack source) {
        this.source = Objects.requireNonNull(source, "source");
    }

    @Override
    public String name() {
        String name = source.getTextName();
        // A source with no text name, or a blank one, is reported as Console.
        return name == null || name.isBlank() ? "Console" : name;
    }

    @Override
    public boolean hasPermission(String permission) {
        return hasPermission(permission, false);
    }

    @Override
    public boolean hasPermission(String permission, boolean defaultValue) {
        // An empty node grants access. Every other node is checked under the coreprotect
        // namespace, with or without the coreprotect. prefix, so lookup.near and
        // coreprotect.lookup.near both become coreprotect:lookup/near.
        String normalized = normalizePermission(permission);
        if (normalized.isEmpty()) {
            return true;
        }
        // The wildcard is checked as coreprotect:all and defaults to false, whatever default the
        // caller passed.
        if ("coreprotect.*".equals(normalized)) {
            return checkPermission("all", false);
        }
        if (!normalized.startsWith(PERMISSION_PREFIX)) {
            return checkPermission(normalized.replace('.', '/'), defaultValue);
        }
        return checkPermission(normalized.substring(PERMISSION_PREFIX.length()).replace('.', '/'), defaultValue);
    }

    @Override
    public void sendMessage(String message) {
        source.sendSystemMessage(LegacyText.component(Objects.requireNonNullElse(message, "")));
    }

    @Override
    public void sendComponent(String message) {
        source.sendSystemMessage(ComponentChat.component(Objects.requireNonNullElse(message, ""), hoverEventsEnabled()));
    }

    @Override
    public String identity() {
        ServerPlayer player = source.getPlayer();
        // Players are identified by their UUID string, and other sources by their display name.
        return player != null ? player.getStringUUID() : name();
    }

    public ServerPlayer player() {
        return source.getPlayer();
    }

    @Override
    public String worldName() {
        return FabricWorlds.name(source.getLevel());
    }

    @Override
    public PlatformLocation location() {
        Vec3 pos = source.getPosition();
        if (pos == null) {
            return null;
        }
        // Only players and command blocks report a location; other sources, such as the console,
        // get null.
        if (!(source.isPlayer() || isCommandBlock())) {
            return null;
        }
        // Flooring maps a position to its block, so x=-0.3 gives -1 where a plain cast would give
        // 0.
        return new PlatformLocation(worldName(),
                (int) Math.floor(pos.x),
                (int) Math.floor(pos.y),
                (int) Math.floor(pos.z));
    }

    @Override
    public boolean isCommandBlock() {
        if (source.isPlayer()) {
            return false;
        }
        ServerLevel level = source.getLevel();
        if (level == null) {
            return false;
        }
        // A command block source is recognized by a command block entity in the block that
        // contains its position.
        BlockPos pos = BlockPos.containing(source.getPosition());
        return level.getBlockEntity(pos) instanceof CommandBlockEntity;
    }

    @Override
    public boolean isPlayer() {
        return source.isPlayer();
    }

    @Override
    public boolean teleport(String worldName, double x, double y, double z) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            return false;
        }
        // A blank world name falls back to the sender's current world. The name must parse as an
        // identifier of a loaded dimension, or the call returns false. The player's yaw and pitch
        // are kept.
        Identifier id = Identifier.tryParse(worldName == null || worldName.isBlank() ? worldName() : worldName);
        if (id == null) {
            return false;
        }
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        ServerLevel level = source.getServer().getLevel(key);
        if (level == null) {
            return false;
        }
        McBridge.teleport(player, level, x, y, z, player.getYRot(), player.getXRot());
        return true;
    }

    public boolean sendBlockPreview(ServerLevel level, BlockPos pos, BlockState state) {
        ServerPlayer player = source.getPlayer();
        // The packet only changes what this player sees, and the server world stays unchanged. A
        // player in another level is skipped.
        if (player == null || level == null || pos == null || state == null || player.level() != level) {
            return false;
        }

        player.connection.send(new ClientboundBlockUpdatePacket(pos, state));
        return true;
    }

    public boolean refreshBlock(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return false;
        }
        // Resends the block's real state, which replaces any earlier preview on the player's
        // client.
        return sendBlockPreview(level, pos, level.getBlockState(pos));
    }

    private boolean checkPermission(String path, boolean defaultValue) {
        Identifier identifier = Identifier.tryBuild("coreprotect", path);
        if (identifier == null) {
            // A path that cannot form an identifier falls back to the default without consulting
            // the adapter.
            return defaultValue;
        }
        return FabricAdapters.get().hasPermission(source, identifier, defaultValue);
    }

    private static String normalizePermission(String permission) {
        return Objects.requireNonNullElse(permission, "").trim().toLowerCase(Locale.ROOT);
    }

    private static boolean hoverEventsEnabled() {
        CoreProtect plugin = CoreProtect.getInstance();
        CoreProtectRuntime runtime = plugin == null ? null : plugin.runtime();
        CoreProtectConfig config = runtime == null ? null : runtime.config();
        // Hover events stay on when the plugin, runtime or config is not available.
        return config == null || config.hoverEvents();
    }
}
