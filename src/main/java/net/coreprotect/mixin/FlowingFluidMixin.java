package net.coreprotect.mixin;

import net.coreprotect.event.FabricLiquidEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fluid flow: spreadTo puts the fluid into pos, flowing in direction, so the fluid came from the
 * block one step back against direction.
 */
@Mixin(FlowingFluid.class)
public abstract class FlowingFluidMixin {

    /**
     * blockState is the target as it was before the spread; the state read at RETURN is what the
     * spread left. logFluidSpread ignores an unchanged block.
     */
    @Inject(method = "spreadTo", at = @At("RETURN"))
    private void coreprotect$logFluidSpread(LevelAccessor level, BlockPos pos, BlockState blockState, Direction direction, FluidState fluidState, CallbackInfo ci) {
        if (!(level instanceof ServerLevel serverLevel) || pos == null || direction == null) {
            return;
        }
        BlockPos sourcePos = pos.relative(direction.getOpposite());
        FabricLiquidEvents.logFluidSpread(serverLevel, sourcePos, pos, blockState, serverLevel.getBlockState(pos));
    }
}
