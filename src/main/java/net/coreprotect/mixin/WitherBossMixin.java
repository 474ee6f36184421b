package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The mapped half of WitherBoss_v1_21Mixin. From 1.21.2 on, customServerAiStep gets the ServerLevel
 * and destroys blocks through it.
 */
@Mixin(WitherBoss.class)
public abstract class WitherBossMixin {

    @WrapOperation(method = "customServerAiStep", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;destroyBlock(Lnet/minecraft/core/BlockPos;ZLnet/minecraft/world/entity/Entity;)Z"))
    private boolean coreprotect$logWitherDestroy(ServerLevel level, BlockPos pos, boolean drop, Entity entity, Operation<Boolean> original) {
        // Read before the call: afterwards the position no longer holds the old block.
        BlockState state = level.getBlockState(pos);
        boolean destroyed = original.call(level, pos, drop, entity);
        // Logged only when a block was destroyed; the result is returned unchanged.
        if (destroyed) {
            FabricEnvironmentalEvents.logEntityBlockBreak(level, "#wither", pos, state);
        }
        return destroyed;
    }
}
