package net.coreprotect.mixin;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.TntBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The mapped half of TntBlockPrime_v1_21Mixin. From 1.21.5 on, priming is prime, which returns
 * whether the TNT was primed (false when TNT explosions are turned off).
 */
@Mixin(TntBlock.class)
public abstract class TntBlockMixin {

    /**
     * The block state is read before prime changes anything. Only server levels with a non-null
     * position are captured.
     */
    @Inject(method = "prime(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/LivingEntity;)Z", at = @At("HEAD"))
    private static void coreprotect$captureTntState(Level level, BlockPos pos, LivingEntity primer, CallbackInfoReturnable<Boolean> cir) {
        if (level instanceof ServerLevel serverLevel && pos != null) {
            FabricEnvironmentalEvents.captureTntPrime(serverLevel, pos, serverLevel.getBlockState(pos), primer);
        }
    }

    /**
     * Pairs with the HEAD capture: a primed TNT is logged, and a capture for TNT that was not
     * primed is dropped.
     */
    @Inject(method = "prime(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/LivingEntity;)Z", at = @At("RETURN"))
    private static void coreprotect$logTntPrime(Level level, BlockPos pos, LivingEntity primer, CallbackInfoReturnable<Boolean> cir) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (cir.getReturnValueZ()) {
            FabricEnvironmentalEvents.logCapturedTntPrime(serverLevel, pos, primer);
        } else {
            FabricEnvironmentalEvents.clearCapturedTntPrime(serverLevel, pos);
        }
    }
}
