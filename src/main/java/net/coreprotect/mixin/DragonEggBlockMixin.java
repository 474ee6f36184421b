package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricBlockEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DragonEggBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Dragon egg teleport: teleport sets the egg at a free spot nearby, then removes it from pos.
 */
@Mixin(DragonEggBlock.class)
public abstract class DragonEggBlockMixin {

    /**
     * Arguments after original are teleport's own arguments: state is the egg and fromPos where it
     * stood.
     */
    @WrapOperation(method = "teleport", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"))
    private boolean coreprotect$logDragonEggTeleport(Level level, BlockPos toPos, BlockState placed, int flags, Operation<Boolean> original, BlockState state, Level originalLevel, BlockPos fromPos) {
        boolean changed = original.call(level, toPos, placed, flags);
        // logDragonEggTeleport skips non-server levels itself.
        if (changed) {
            FabricBlockEvents.logDragonEggTeleport(level, fromPos, state, toPos, placed);
        }
        return changed;
    }
}
