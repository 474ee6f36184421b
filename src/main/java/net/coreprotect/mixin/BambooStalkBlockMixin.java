package net.coreprotect.mixin;

import java.util.ArrayDeque;
import java.util.Deque;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Natural bamboo growth: randomTick grows the stalk at pos by one block into pos.above(). Bone
 * meal growth goes through performBonemeal instead and is not logged here.
 */
@Mixin(BambooStalkBlock.class)
public abstract class BambooStalkBlockMixin {

    /**
     * A per-thread stack, so each RETURN pops the snapshot its own HEAD pushed.
     */
    @Unique
    private static final ThreadLocal<Deque<BlockState>> coreprotect$bambooBefore = ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(method = "randomTick", at = @At("HEAD"))
    private void coreprotect$captureBambooBefore(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, CallbackInfo ci) {
        coreprotect$bambooBefore.get().push(level.getBlockState(pos.above()));
    }

    /**
     * The block above is compared with its HEAD state; logBambooGrowthChange ignores an unchanged
     * one.
     */
    @Inject(method = "randomTick", at = @At("RETURN"))
    private void coreprotect$logBambooGrowth(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, CallbackInfo ci) {
        Deque<BlockState> snapshots = coreprotect$bambooBefore.get();
        BlockState before = snapshots.isEmpty() ? null : snapshots.pop();
        if (snapshots.isEmpty()) {
            coreprotect$bambooBefore.remove();
        }
        if (before == null) {
            return;
        }
        BlockPos grown = pos.above();
        FabricEnvironmentalEvents.logBambooGrowthChange(level, pos, grown, before, level.getBlockState(grown));
    }
}
