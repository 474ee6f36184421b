/*
 * Shared helpers for the Fabric event handlers. They resolve the runtime and the per-world config,
 * derive actor names from players, check the blacklist, serialize block states into the
 * space-separated key=value log data, and feed the block placement cache keyed by database world
 * id. Most methods return null, "unknown", false, an empty string or 0 instead of throwing when
 * their inputs are missing.
 */
package net.coreprotect.event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import net.coreprotect.CoreProtect;
import net.coreprotect.config.Blacklist;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.database.BlockPlacementCache;
import net.coreprotect.database.DatabaseMapper;
import net.coreprotect.fabric.McBridge;
import net.coreprotect.platform.FabricBlockStates;
import net.coreprotect.platform.FabricWorlds;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.ErrorReporter;
import net.coreprotect.util.GameProfiles;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

final class FabricEventSupport {
    /**
     * The key is resolved against the level's enchantment registry on each call to hasSilkTouch.
     */
    private static final ResourceKey<Enchantment> SILK_TOUCH = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.withDefaultNamespace("silk_touch"));
    private FabricEventSupport() {
    }

    static CoreProtectRuntime runtime() {
        CoreProtect plugin = CoreProtect.getInstance();
        return plugin == null ? null : plugin.runtime();
    }

    /**
     * A null level asks the runtime for config under a null world name.
     */
    static CoreProtectConfig config(CoreProtectRuntime runtime, Level level) {
        return runtime == null ? null : runtime.config(level == null ? null : worldName(level));
    }

    static CoreProtectConfig config(CoreProtectRuntime runtime, String worldName) {
        return runtime == null ? null : runtime.config(worldName);
    }

    /**
     * Falls back in order from the game profile name to the display name, then the UUID string,
     * then "unknown" if reading the UUID throws.
     */
    static String actor(Player player) {
        if (player == null) {
            return "unknown";
        }
        String name = GameProfiles.name(player.getGameProfile());
        if (name != null && !name.isBlank()) {
            return name;
        }
        String display = player.getName() == null ? null : player.getName().getString();
        if (display != null && !display.isBlank()) {
            return display;
        }
        try {
            return player.getStringUUID();
        } catch (Exception e) {
            ErrorReporter.report(e, false);
            return "unknown";
        }
    }

    /**
     * Prefers the stable UUID string, and falls back to the name chain in actor only if reading
     * the UUID throws.
     */
    static String identity(Player player) {
        if (player == null) {
            return "unknown";
        }
        try {
            return player.getStringUUID();
        } catch (Exception e) {
            ErrorReporter.report(e, false);
            return actor(player);
        }
    }

    /**
     * With no runtime or no blacklist, every actor counts as not blacklisted.
     */
    static boolean isBlacklisted(CoreProtectRuntime runtime, String actor) {
        Blacklist blacklist = runtime == null ? null : runtime.blacklist();
        return blacklist != null && blacklist.isBlacklisted(actor);
    }

    static boolean isBlacklisted(CoreProtectRuntime runtime, String actor, String object) {
        Blacklist blacklist = runtime == null ? null : runtime.blacklist();
        return blacklist != null && blacklist.isBlacklisted(actor, object);
    }

    static String worldName(Level level) {
        return FabricWorlds.name(level);
    }

    static BlockPos playerBlockPos(ServerPlayer player) {
        return player == null ? null : player.blockPosition();
    }

    /**
     * Only the main-hand item on a server-side level is checked. If the enchantment is missing
     * from the registry, the result is false.
     */
    static boolean hasSilkTouch(Player player) {
        if (player == null || !(McBridge.level(player) instanceof ServerLevel serverLevel)) {
            return false;
        }
        HolderGetter<Enchantment> enchantments = serverLevel.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        return enchantments.get(SILK_TOUCH)
                .map(silkTouch -> EnchantmentHelper.getItemEnchantmentLevel(silkTouch, player.getMainHandItem()) > 0)
                .orElse(false);
    }

    static String blockData(BlockState state) {
        return blockData(state, null);
    }

    /**
     * Builds "type=<block id>", then appends " data=<properties>" and " be_nbt=<encoded nbt>" only
     * when they are non-blank. For example, a block with no properties and no block entity yields
     * just its type. FabricBlockStates.properties must not return null, since isBlank is called on
     * its result.
     */
    static String blockData(BlockState state, BlockEntity blockEntity) {
        StringBuilder builder = new StringBuilder("type=").append(blockType(state));
        String properties = FabricBlockStates.properties(state);
        if (!properties.isBlank()) {
            builder.append(" data=").append(properties);
        }
        String blockEntityData = blockEntityData(blockEntity);
        if (!blockEntityData.isBlank()) {
            builder.append(" be_nbt=").append(blockEntityData);
        }
        return builder.toString();
    }

    /**
     * Containers, block entities with no level and any serialization failure all yield an empty
     * string. Otherwise the full NBT is gzip-compressed and encoded as URL-safe Base64 without
     * padding, so the value contains no spaces or '=' and stays a single key=value token.
     */
    private static String blockEntityData(BlockEntity blockEntity) {
        if (blockEntity == null || !blockEntity.hasLevel() || blockEntity instanceof Container) {
            return "";
        }
        try {
            CompoundTag tag = blockEntity.saveWithFullMetadata(blockEntity.getLevel().registryAccess());
            if (tag == null || tag.isEmpty()) {
                return "";
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            NbtIo.writeCompressed(tag, output);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(output.toByteArray());
        } catch (IOException | RuntimeException ignored) {
            return "";
        }
    }

    /**
     * Returns the registry id string, or "unknown" for a null state or an unregistered block.
     */
    static String blockType(BlockState state) {
        if (state == null) {
            return "unknown";
        }
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id == null ? "unknown" : id.toString();
    }

    static void recordBlockPlacementCache(
            CoreProtectRuntime runtime,
            String world,
            int x,
            int y,
            int z,
            String actor,
            BlockState state) {
        // A world id of 0 means the world could not be resolved, so nothing is cached.
        int worldId = worldId(runtime, world);
        if (worldId > 0) {
            BlockPlacementCache.recordPlace(worldId, x, y, z, actor, blockType(state));
        }
    }

    static void recordBlockBreakCache(
            CoreProtectRuntime runtime,
            String world,
            int x,
            int y,
            int z,
            String actor,
            BlockState state) {
        int worldId = worldId(runtime, world);
        if (worldId > 0) {
            BlockPlacementCache.recordBreak(worldId, x, y, z, actor, blockType(state));
        }
    }

    /**
     * Each call opens a database handle and runs the lookup synchronously. The table prefix
     * defaults to empty when the runtime has no config.
     */
    static int worldId(CoreProtectRuntime runtime, String world) {
        if (runtime == null || runtime.database() == null || world == null || world.isBlank()) {
            return 0;
        }
        String prefix = runtime.config() == null ? "" : runtime.config().tablePrefixEffective();
        return runtime.database().jdbi().withHandle(handle -> DatabaseMapper.worldId(handle, prefix, world));
    }
}
