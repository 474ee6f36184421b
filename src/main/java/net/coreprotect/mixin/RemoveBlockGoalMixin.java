/*
 * Wraps the Level.removeBlock call in RemoveBlockGoal.tick and logs blocks removed by the goal's
 * mob through FabricEnvironmentalEvents.logEntityBlockBreak under "#zombie". The removal always
 * goes through the original operation, and its result is passed back unchanged.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.RemoveBlockGoal;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(RemoveBlockGoal.class)
public abstract class RemoveBlockGoalMixin {

    /**
     * The mob running this goal, used only to decide whether the removal is logged.
     */
    @Shadow @Final private Mob removerMob;

    @WrapOperation(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;removeBlock(Lnet/minecraft/core/BlockPos;Z)Z"
            )
    )
    private boolean coreprotect$logRemovedBlock(
            Level level,
            BlockPos pos,
            boolean moving,
            Operation<Boolean> original
    ) {
        BlockState oldData = level.getBlockState(pos);
        boolean removed = original.call(level, pos, moving);
        // A removal is logged only when removeBlock returned true, the level is a ServerLevel and
        // the remover is a Zombie; other mobs using this goal remove blocks without a log entry.
        // oldData is read before the call because afterward that state is gone.
        if (removed && level instanceof ServerLevel serverLevel && this.removerMob instanceof Zombie) {
            FabricEnvironmentalEvents.logEntityBlockBreak(serverLevel, "#zombie", pos, oldData);
        }
        return removed;
    }
}
