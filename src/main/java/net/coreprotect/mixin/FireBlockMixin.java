/*
 * Pairs each fire tick with a snapshot of the surrounding blocks so the fire logger can compare
 * the area before and after the tick. HEAD pushes the snapshot onto a per-thread deque and RETURN
 * pops it. A tick entered again on the same thread while another is running therefore pops its own
 * snapshot first.
 */
package net.coreprotect.mixin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Snapshots the area around a fire block before {@code FireBlock#tick} runs, then
 * hands the snapshot to the fire change logger once the tick has returned.
 */
@Mixin(FireBlock.class)
public abstract class FireBlockMixin {

    @Unique
    private static final ThreadLocal<Deque<Map<BlockPos, BlockState>>> coreprotect$fireBefore = ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(method = "tick", at = @At("HEAD"))
    private void coreprotect$captureFireBefore(BlockState state, ServerLevel level, BlockPos blockPos, RandomSource random, CallbackInfo ci) {
        coreprotect$fireBefore.get().push(FabricEnvironmentalEvents.snapshotFireArea(level, blockPos));
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void coreprotect$recordFireChanges(BlockState state, ServerLevel level, BlockPos blockPos, RandomSource random, CallbackInfo ci) {
        Deque<Map<BlockPos, BlockState>> snapshots = coreprotect$fireBefore.get();
        // With no pushed snapshot, the logger gets an empty map as the before state.
        Map<BlockPos, BlockState> before = snapshots.isEmpty() ? Map.of() : snapshots.pop();
        // Dropping the drained deque lets withInitial build a fresh one on the next get.
        if (snapshots.isEmpty()) {
            coreprotect$fireBefore.remove();
        }
        FabricEnvironmentalEvents.logFireChanges(level, before);
    }
}
