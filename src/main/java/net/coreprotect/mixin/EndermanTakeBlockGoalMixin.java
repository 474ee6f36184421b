/*
 * Uses mapped names with normal remapping. The plugin lists no name for it, so shouldApplyMixin
 * returns true on every version. The wrap sits around the removeBlock call inside the goal's tick,
 * and the block is logged under "#enderman".
 */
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

// Logs blocks an enderman picks up, using the state before removal.
@Mixin(targets = "net.minecraft.world.entity.monster.EnderMan$EndermanTakeBlockGoal")
public abstract class EndermanTakeBlockGoalMixin {

    @WrapOperation(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;removeBlock(Lnet/minecraft/core/BlockPos;Z)Z"))
    private boolean coreprotect$logEndermanTakeBlock(Level level, BlockPos pos, boolean moving, Operation<Boolean> original) {
        // Read before the wrapped call, since the position holds a different state once the block
        // is removed.
        BlockState previous = level.getBlockState(pos);
        boolean removed = original.call(level, pos, moving);
        // Only a successful removal on a server level is logged; the result is passed back so the
        // goal proceeds as it would without the wrap.
        if (removed && level instanceof ServerLevel serverLevel) {
            FabricEnvironmentalEvents.logEntityBlockBreak(serverLevel, "#enderman", pos, previous);
        }
        return removed;
    }
}
