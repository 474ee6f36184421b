package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The mapped half of CaveVines_v1_21Mixin: the same setBlock wrap inside use, by game names.
 */
@Mixin(CaveVines.class)
public interface CaveVinesMixin {

    /**
     * Arguments after original are use's own arguments. before is use's state, the vine as it was
     * before the berries were picked.
     */
    @WrapOperation(method = "use", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"))
    private static boolean coreprotect$logFoxGlowBerryChange(Level level, BlockPos pos, BlockState state, int flags, Operation<Boolean> original, Entity entity, BlockState before, Level originalLevel, BlockPos originalPos) {
        // The wrapped call always runs and its result is returned unchanged. Only a successful
        // change made by a fox on a server level is logged.
        boolean changed = original.call(level, pos, state, flags);
        if (changed && entity instanceof Fox && level instanceof ServerLevel serverLevel) {
            FabricEnvironmentalEvents.logEntityBlockChange(serverLevel, "#fox", pos, before, state);
        }
        return changed;
    }

}
