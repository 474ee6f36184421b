/*
 * Wraps the block removal in the leaves block's random tick so each leaf that actually decays is
 * logged with the block state it held before being removed.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Leaf decay: randomTick removes leaves that are too far from a log.
 */
@Mixin(LeavesBlock.class)
public abstract class LeavesBlockMixin {

    @WrapOperation(method = "randomTick", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;removeBlock(Lnet/minecraft/core/BlockPos;Z)Z"))
    private boolean coreprotect$logLeafDecay(ServerLevel level, BlockPos pos, boolean moving, Operation<Boolean> original) {
        // Read before the removal, which leaves air at the position.
        BlockState previous = level.getBlockState(pos);
        // The removal runs first and its result is returned unchanged, so decay behaves as it
        // would without the wrap; when removeBlock returns false nothing is logged.
        boolean removed = original.call(level, pos, moving);
        if (removed) {
            FabricEnvironmentalEvents.logLeafDecay(level, pos, previous);
        }
        return removed;
    }
}
