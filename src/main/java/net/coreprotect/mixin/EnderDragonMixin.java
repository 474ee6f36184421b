package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The mapped half of EnderDragon_v1_21Mixin. From 1.21.2 on, checkWalls gets the ServerLevel and
 * removes the blocks through it.
 */
@Mixin(EnderDragon.class)
public abstract class EnderDragonMixin {

    @WrapOperation(method = "checkWalls", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;removeBlock(Lnet/minecraft/core/BlockPos;Z)Z"))
    private boolean coreprotect$logDragonDestroy(ServerLevel level, BlockPos pos, boolean moving, Operation<Boolean> original) {
        // Read first: after the removal the position no longer holds the broken block.
        BlockState previous = level.getBlockState(pos);
        boolean removed = original.call(level, pos, moving);
        if (removed) {
            FabricEnvironmentalEvents.logEntityBlockBreak(level, "#enderdragon", pos, previous);
        }
        return removed;
    }
}
