package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Vine growth: every setBlock in randomTick places or extends a vine (here, above, beside or
 * below).
 */
@Mixin(VineBlock.class)
public abstract class VineBlockMixin {

    @WrapOperation(method = "randomTick", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"))
    private boolean coreprotect$logVineGrowth(ServerLevel level, BlockPos pos, BlockState state, int flags, Operation<Boolean> original) {
        // Read before the call: afterwards the position already holds the new state.
        BlockState before = level.getBlockState(pos);
        boolean changed = original.call(level, pos, state, flags);
        if (changed) {
            FabricEnvironmentalEvents.logVineGrowthChange(level, pos, before, level.getBlockState(pos));
        }
        return changed;
    }
}
