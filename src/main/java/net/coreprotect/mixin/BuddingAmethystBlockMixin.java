package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BuddingAmethystBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Amethyst growth: randomTick places or grows a bud on one side of the budding amethyst.
 */
@Mixin(BuddingAmethystBlock.class)
public abstract class BuddingAmethystBlockMixin {

    @WrapOperation(method = "randomTick", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;setBlockAndUpdate(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)Z"))
    private boolean coreprotect$logAmethystGrowth(ServerLevel level, BlockPos pos, BlockState state, Operation<Boolean> original) {
        // Read before the call: afterwards the position holds the grown bud.
        BlockState before = level.getBlockState(pos);
        boolean changed = original.call(level, pos, state);
        if (changed) {
            FabricEnvironmentalEvents.logAmethystGrowthChange(level, pos, before, level.getBlockState(pos));
        }
        return changed;
    }
}
