package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Attributes a fox eating berries to the berry bush it picked. A
 * {@link WrapOperation} on the {@code level.setBlock(..)} call in
 * {@code pickSweetBerries} logs the block change at the bush's position.
 */
@Mixin(targets = "net.minecraft.world.entity.animal.fox.Fox$FoxEatBerriesGoal")
public abstract class FoxEatBerriesGoalMixin {

    /**
     * Wraps the {@code level.setBlock(pos, state, flags)} call in {@code pickSweetBerries},
     * logging the bush transition as a {@code #fox} change when the block was set.
     */
    @WrapOperation(
            method = "pickSweetBerries",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"))
    private boolean coreprotect$logFoxBerryChange(Level level, BlockPos pos, BlockState state, int flags,
            Operation<Boolean> original) {
        // Must be read before the original call. Afterwards the position already holds the new
        // state.
        BlockState oldState = level.getBlockState(pos);
        boolean result = original.call(level, pos, state, flags);
        // Logs only when setBlock reports a change on a server level. The original result is
        // returned untouched, so the goal behaves as before.
        if (result && level instanceof ServerLevel) {
            FabricEnvironmentalEvents
                    .logEntityBlockChange((ServerLevel) level, "#fox", pos, oldState, state);
        }
        return result;
    }
}
