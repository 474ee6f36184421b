/*
 * Logs a priming action on the targeted class through two hooks on method_10737. The head captures
 * the block state at the position along with the primer, before the method acts. The return asks
 * logCapturedTntPrime to log what was captured. The two calls must run in that order for each
 * priming.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.class_2530", remap = false)
public abstract class TntBlockPrime_v1_21Mixin {

    @Inject(method = "method_10737(Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_1309;)V", at = @At("HEAD"), remap = false)
    private static void coreprotect$captureTntState(Level level, BlockPos pos, LivingEntity primer, CallbackInfo ci) {
        // Only server levels are logged. A null position skips the capture, because getBlockState
        // needs a real position.
        if (level instanceof ServerLevel serverLevel && pos != null) {
            FabricEnvironmentalEvents.captureTntPrime(serverLevel, pos, serverLevel.getBlockState(pos), primer);
        }
    }

    /**
     * The block state is read at the head because the method may replace it before this RETURN
     * hook runs.
     */
    @Inject(method = "method_10737(Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_1309;)V", at = @At("RETURN"), remap = false)
    private static void coreprotect$logTntPrime(Level level, BlockPos pos, LivingEntity primer, CallbackInfo ci) {
        if (level instanceof ServerLevel serverLevel) {
            // Here only the level is checked. The position and primer are passed on as given, and
            // the state captured at the head is used.
            FabricEnvironmentalEvents.logCapturedTntPrime(serverLevel, pos, primer);
        }
    }
}
