/*
 * Logs player item movements, such as drops, pickups, breaks, throws, shots, crafting and trades,
 * as "item" log entries. The public entry points take the level and position from the item entity,
 * the player or the caller. They then pass the stack through logItem or logProjectileItem into
 * logItemDataInternal, which applies the config, player, level, blacklist and air checks before
 * writing one entry.
 */
package net.coreprotect.event;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.fabric.McBridge;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.ItemUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class FabricItemEvents {
    private FabricItemEvents() {
    }

    /**
     * Drop and pickup use the item entity's position, not the player's.
     */
    public static void logDrop(ServerPlayer player, ItemEntity itemEntity, ItemStack stack) {
        logItem(player, itemEntity == null ? null : McBridge.level(itemEntity), itemEntity == null ? null : itemEntity.blockPosition(), stack, "drop");
    }

    public static void logPickup(ServerPlayer player, ItemEntity itemEntity, ItemStack stack) {
        logItem(player, itemEntity == null ? null : McBridge.level(itemEntity), itemEntity == null ? null : itemEntity.blockPosition(), stack, "pickup");
    }

    public static void logDropAt(ServerPlayer player, Level level, BlockPos pos, ItemStack stack) {
        logItem(player, level, pos, stack, "drop");
    }

    /**
     * Break, craft and trade events are placed at the player's own block position.
     */
    public static void logBreakAt(ServerPlayer player, ItemStack stack) {
        logItem(player, player == null ? null : McBridge.level(player), player == null ? null : player.blockPosition(), stack, "break");
    }

    public static void logThrowAt(ServerPlayer player, Level level, BlockPos pos, ItemStack stack) {
        logProjectileItem(player, level, pos, stack, "throw");
    }

    public static void logShootAt(ServerPlayer player, Level level, BlockPos pos, ItemStack stack) {
        logProjectileItem(player, level, pos, stack, "shoot");
    }

    public static void logCraftCreate(ServerPlayer player, ItemStack stack) {
        logItem(player, player == null ? null : McBridge.level(player), player == null ? null : player.blockPosition(), stack, "create");
    }

    public static void logCraftDestroy(ServerPlayer player, ItemStack stack) {
        logItem(player, player == null ? null : McBridge.level(player), player == null ? null : player.blockPosition(), stack, "destroy");
    }

    public static void logTradeBuy(ServerPlayer player, ItemStack stack) {
        logItem(player, player == null ? null : McBridge.level(player), player == null ? null : player.blockPosition(), stack, "buy");
    }

    public static void logTradeSell(ServerPlayer player, ItemStack stack) {
        logItem(player, player == null ? null : McBridge.level(player), player == null ? null : player.blockPosition(), stack, "sell");
    }

    /**
     * Takes an already serialized type and data, skipping the stack checks that logItem applies.
     */
    public static void logItemData(ServerPlayer player, Level level, BlockPos pos, String itemType, String itemData, int amount, String itemAction) {
        logItemDataInternal(player, level, pos, itemType, itemData, amount, itemAction);
    }

    private static void logItem(ServerPlayer player, Level level, BlockPos pos, ItemStack stack, String itemAction) {
        if (stack == null || stack.isEmpty() || stack.getCount() <= 0) {
            return;
        }
        logItemDataInternal(player, level, pos, ItemUtils.itemType(stack), ItemUtils.itemData(stack), stack.getCount(), itemAction);
    }

    /**
     * The amount is fixed at 1 whatever the stack count, so shooting from a stack of 16 arrows
     * logs amount=1.
     */
    private static void logProjectileItem(ServerPlayer player, Level level, BlockPos pos, ItemStack stack, String itemAction) {
        if (stack == null || stack.isEmpty() || stack.getCount() <= 0) {
            return;
        }
        logItemDataInternal(player, level, pos, ItemUtils.itemType(stack), ItemUtils.itemData(stack), 1, itemAction);
    }

    private static void logItemDataInternal(ServerPlayer player, Level level, BlockPos pos, String itemType, String itemData, int amount, String itemAction) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null) {
            return;
        }
        // Each action name is switched on or off individually in the config. This check runs
        // before the player and level checks.
        if (!config.itemLoggingActionEnabled(itemAction)) {
            return;
        }
        // Client-side levels are never logged, and neither are non-positive amounts.
        if (player == null || level == null || level.isClientSide() || pos == null || amount <= 0) {
            return;
        }
        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        // Blank or air item types are dropped before the item-specific blacklist check.
        if (itemType == null || itemType.isBlank() || "minecraft:air".equals(itemType)) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor, itemType)) {
            return;
        }
        // The data for three dropped diamonds would read "type=minecraft:diamond item_action=drop
        // amount=3".
        StringBuilder data = new StringBuilder("type=").append(itemType).append(" item_action=").append(itemAction).append(" amount=").append(amount);
        if (itemData != null && !itemData.isBlank()) {
            // Spaces become underscores so that the item data stays one space-delimited token in
            // the data string.
            data.append(" item_data=").append(itemData.replace(' ', '_'));
        }
        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "item", FabricEventSupport.worldName(level), pos.getX(), pos.getY(), pos.getZ(), data.toString()));
    }
}
