/*
 * Records what a dispenser or dropper did by bracketing each dispense with a per-thread stack of
 * sessions. beginDispense pushes a snapshot of the container contents and the target block taken
 * before firing. captureDispensedItem swaps the top session for one that holds a copy of the
 * dispensed stack. completeDispense pops the session, compares the target's stored and current
 * states, and logs a container change, liquid change, ignition, placement or break under a
 * "#dropper" or "#dispenser" actor. Begin and complete must pair on the same thread; a capture or
 * complete against an empty stack does nothing.
 */
package net.coreprotect.event;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.RedstoneInteractionCache;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DropperBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class FabricDispenseEvents {
    // Per-thread stack of in-progress dispenses, so nested dispenses keep their own state.
    private static final ThreadLocal<Deque<DispenseSession>> SESSIONS = ThreadLocal.withInitial(ArrayDeque::new);

    private FabricDispenseEvents() {
    }

    /**
     * Opens a session for one dispense. containerBefore, targetPos and targetBefore may be null,
     * and completeDispense then skips the container step or the target step. A null level,
     * position or state pushes nothing.
     */
    public static void beginDispense(
            ServerLevel level,
            BlockPos dispenserPos,
            BlockState dispenserState,
            List<FabricContainerEvents.AutomationItem> containerBefore,
            BlockPos targetPos,
            BlockState targetBefore) {
        if (level == null || dispenserPos == null || dispenserState == null) {
            return;
        }
        SESSIONS.get().push(new DispenseSession(level, dispenserPos, dispenserState, containerBefore, targetPos, targetBefore, null));
    }

    /**
     * Records are immutable, so the top session is popped and replaced by one carrying the item.
     * The stack is copied so that later changes to the live stack cannot alter what
     * completeDispense sees. A second capture in the same session replaces the first item.
     */
    public static void captureDispensedItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        Deque<DispenseSession> sessions = SESSIONS.get();
        if (sessions.isEmpty()) {
            return;
        }
        DispenseSession current = sessions.peek();
        sessions.pop();
        sessions.push(current.withItem(stack.copy()));
    }

    /**
     * Only the top session is used; the arguments serve only for the null checks and for reading
     * the live block entity and target state.
     */
    public static void completeDispense(ServerLevel level, BlockPos dispenserPos, BlockState dispenserState) {
        Deque<DispenseSession> sessions = SESSIONS.get();
        if (sessions.isEmpty()) {
            return;
        }
        // Popping comes before every enabled and blacklist check, so a disabled config or a
        // blacklisted actor still leaves the stack balanced. Removing the ThreadLocal once the
        // stack is empty drops the per-thread deque.
        DispenseSession session = sessions.pop();
        if (sessions.isEmpty()) {
            SESSIONS.remove();
        }

        if (session == null || level == null || dispenserPos == null || dispenserState == null) {
            return;
        }
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockPlaceEnabled()) {
            return;
        }
        // The actor comes from the state stored at begin, not from the dispenserState argument.
        String actor = session.dispenserState().getBlock() instanceof DropperBlock ? "#dropper" : "#dispenser";
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        // The container change is logged whenever a snapshot was taken, even if the target step
        // below returns early.
        if (session.containerBefore() != null) {
            BlockEntity blockEntity = level.getBlockEntity(dispenserPos);
            if (blockEntity instanceof Container container) {
                FabricContainerEvents.logAutomatedContainerChange(level, dispenserPos, dispenserState, container, actor, session.containerBefore());
            }
        }

        BlockPos targetPos = session.targetPos();
        BlockState targetBefore = session.targetBefore();
        if (targetPos == null || targetBefore == null) {
            return;
        }
        BlockState targetAfter = level.getBlockState(targetPos);
        ItemStack item = session.dispensedItem();
        // With no captured item, the target change is handed to the liquid logger.
        if (item == null || item.isEmpty()) {
            FabricLiquidEvents.logDispenserLiquidChange(level, targetPos, targetBefore, targetAfter);
            return;
        }
        // Bone meal never logs a block change here. When the target state is unchanged, the actor
        // is cached against the target's world and coordinates.
        if (item.is(Items.BONE_MEAL)) {
            if (targetBefore.equals(targetAfter)) {
                String world = FabricEventSupport.worldName(level);
                RedstoneInteractionCache.record(world, targetPos.getX(), targetPos.getY(), targetPos.getZ(), actor);
            }
            return;
        }
        boolean dropper = session.dispenserState().getBlock() instanceof DropperBlock;
        boolean relative = isRelativeDispense(item, dropper, targetBefore, targetAfter);
        // Branch order matters. Flint and steel and liquid buckets also count as relative, but they
        // take their own branches, so only other items and the powder snow bucket reach the
        // place/break step. Bucket changes also need bucketLoggingEnabled.
        if (item.is(Items.FLINT_AND_STEEL)) {
            logFlintAndSteel(runtime, config, level, targetPos, targetBefore, targetAfter);
        } else if (isBucketItem(item) && !item.is(Items.POWDER_SNOW_BUCKET)) {
            if (config.bucketLoggingEnabled()) {
                FabricLiquidEvents.logDispenserLiquidChange(level, targetPos, targetBefore, targetAfter);
            }
        } else if (relative) {
            if (item.is(Items.POWDER_SNOW_BUCKET) && config.bucketLoggingEnabled()) {
                // A powder snow bucket logs a powder snow placement whatever targetAfter is. If
                // bucket logging is off, it falls through to the generic place/break checks.
                logBlockPlace(runtime, "#dispenser", level, targetPos, Blocks.POWDER_SNOW.defaultBlockState());
            } else if (!targetAfter.isAir()) {
                logBlockPlace(runtime, actor, level, targetPos, targetAfter);
            } else if (!targetBefore.isAir()) {
                logBlockBreak(runtime, actor, level, targetPos, targetBefore);
            }
        }
    }

    /**
     * Logs an ignition only when bucket-free flint and steel hits a lightable block. The after
     * state is preferred over the before state. The log is written only when the chosen state has
     * a LIT property that is currently false, and it records that state with LIT forced to true
     * under the "#fire" actor.
     */
    private static void logFlintAndSteel(
            CoreProtectRuntime runtime,
            CoreProtectConfig config,
            ServerLevel level,
            BlockPos targetPos,
            BlockState targetBefore,
            BlockState targetAfter) {
        if (!config.blockIgniteEnabled()) {
            return;
        }
        if (!FabricAttachableBlockGroups.isLightable(targetAfter) && !FabricAttachableBlockGroups.isLightable(targetBefore)) {
            return;
        }
        BlockState state = FabricAttachableBlockGroups.isLightable(targetAfter) ? targetAfter : targetBefore;
        if (state.hasProperty(BlockStateProperties.LIT) && !state.getValue(BlockStateProperties.LIT)) {
            BlockState lit = state.setValue(BlockStateProperties.LIT, true);
            logBlockPlace(runtime, "#fire", level, targetPos, lit);
        }
    }

    /**
     * The block entity read at the position is passed along, so the log can carry its serialized
     * data. Air and null inputs are skipped.
     */
    private static void logBlockPlace(
            CoreProtectRuntime runtime,
            String actor,
            ServerLevel level,
            BlockPos pos,
            BlockState state) {
        if (runtime == null || actor == null || level == null || pos == null || state == null || state.isAir()) {
            return;
        }
        runtime.log(new LogEntry(
                System.currentTimeMillis(),
                actor,
                "block_place",
                FabricEventSupport.worldName(level),
                pos.getX(),
                pos.getY(),
                pos.getZ(),
                FabricEventSupport.blockData(state, level.getBlockEntity(pos))));
    }

    /**
     * Unlike placement, a break logs only the block state and no block entity data.
     */
    private static void logBlockBreak(
            CoreProtectRuntime runtime,
            String actor,
            ServerLevel level,
            BlockPos pos,
            BlockState state) {
        if (runtime == null || actor == null || level == null || pos == null || state == null || state.isAir()) {
            return;
        }
        runtime.log(new LogEntry(
                System.currentTimeMillis(),
                actor,
                "block_break",
                FabricEventSupport.worldName(level),
                pos.getX(),
                pos.getY(),
                pos.getZ(),
                FabricEventSupport.blockData(state)));
    }

    private static boolean isBucketItem(ItemStack item) {
        return item.is(Items.WATER_BUCKET) || item.is(Items.LAVA_BUCKET) || item.is(Items.BUCKET) || item.is(Items.POWDER_SNOW_BUCKET);
    }

    /**
     * Flint and steel, shears and every bucket count as relative unconditionally. For a dropper,
     * any other item never counts. For a dispenser, it counts only when the target state changed.
     * For example, a dispenser firing an arrow into air leaves before equal to after, so the
     * result is false.
     */
    private static boolean isRelativeDispense(ItemStack item, boolean dropper, BlockState before, BlockState after) {
        if (item.is(Items.FLINT_AND_STEEL) || item.is(Items.SHEARS)) {
            return true;
        }
        if (isBucketItem(item)) {
            return true;
        }
        if (dropper) {
            return false;
        }
        return before != null && after != null && !before.equals(after);
    }

    /**
     * Immutable snapshot of one dispense. dispensedItem stays null until captureDispensedItem
     * runs.
     */
    private record DispenseSession(
            ServerLevel level,
            BlockPos dispenserPos,
            BlockState dispenserState,
            List<FabricContainerEvents.AutomationItem> containerBefore,
            BlockPos targetPos,
            BlockState targetBefore,
            ItemStack dispensedItem) {
        DispenseSession withItem(ItemStack item) {
            return new DispenseSession(level, dispenserPos, dispenserState, containerBefore, targetPos, targetBefore, item);
        }
    }
}
