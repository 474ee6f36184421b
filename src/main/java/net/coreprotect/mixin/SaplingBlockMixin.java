/*
 * Records block changes from sapling growth. At the head of advanceTree, a snapshot of the area
 * around the sapling is pushed onto a per-thread stack. At its return, the snapshot is popped and
 * passed to logTreeGrowthChanges to be compared with the area after growth. Each HEAD push must be
 * matched by exactly one RETURN pop on the same thread.
 */
package net.coreprotect.mixin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import net.coreprotect.event.FabricBonemealEvents;
import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SaplingBlock.class)
public abstract class SaplingBlockMixin {

    // Stack of snapshots so nested advanceTree calls on the same thread stay paired
    @Unique
    private static final ThreadLocal<Deque<Map<BlockPos, BlockState>>> coreprotect$treeBefore = ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * Runs before advanceTree changes anything, so the snapshot holds the blocks as they were
     * before growth.
     */
    @Inject(method = "advanceTree", at = @At("HEAD"))
    private void coreprotect$captureTreeBefore(ServerLevel level, BlockPos pos, BlockState state, RandomSource random, CallbackInfo ci) {
        // A stage-0 sapling gets an empty map and no area is scanned. The push still happens so
        // that the pop at RETURN stays paired with this call.
        if (state.getValue(SaplingBlock.STAGE) == 0) {
            coreprotect$treeBefore.get().push(Map.of());
            return;
        }

        coreprotect$treeBefore.get().push(FabricEnvironmentalEvents.snapshotBlockArea(level, pos, 8, 1, 32));
    }

    @Inject(method = "advanceTree", at = @At("RETURN"))
    private void coreprotect$recordTreeGrowth(ServerLevel level, BlockPos pos, BlockState state, RandomSource random, CallbackInfo ci) {
        Deque<Map<BlockPos, BlockState>> snapshots = coreprotect$treeBefore.get();
        // Popping an empty ArrayDeque would throw NoSuchElementException. An unmatched RETURN
        // therefore falls back to an empty snapshot instead.
        Map<BlockPos, BlockState> before = snapshots.isEmpty() ? Map.of() : snapshots.pop();
        // Dropping the thread-local once the stack is empty keeps an idle thread from holding an
        // empty deque.
        if (snapshots.isEmpty()) {
            coreprotect$treeBefore.remove();
        }

        // The snapshot has already been popped, so returning here leaves the stack balanced.
        // Growth while bonemeal is being applied is simply not logged by this method.
        if (FabricBonemealEvents.isApplyingBonemeal()) {
            return;
        }

        FabricEnvironmentalEvents.logTreeGrowthChanges(level, pos, before);
    }
}
