package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.SculkVeinBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Sculk spread: attemptPlaceSculk turns the blocks a charged vein covers into sculk.
 */
@Mixin(SculkVeinBlock.class)
public abstract class SculkVeinBlockMixin {

    @WrapOperation(method = "attemptPlaceSculk", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/LevelAccessor;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"))
    private boolean coreprotect$logSculkSpread(LevelAccessor level, BlockPos pos, BlockState state, int flags, Operation<Boolean> original) {
        // Read before the call, while the position still holds the replaced block.
        BlockState before = level.getBlockState(pos);
        boolean changed = original.call(level, pos, state, flags);
        // Worldgen passes a non-server accessor; only server levels are logged.
        if (changed && level instanceof ServerLevel serverLevel) {
            FabricEnvironmentalEvents.logSculkSpreadChange(serverLevel, pos, before, serverLevel.getBlockState(pos));
        }
        return changed;
    }
}
