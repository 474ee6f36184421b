/*
 * Wraps each call to method_8651 made inside method_5958 of the targeted class, so every block it
 * removes is logged with the actor "#wither". The block state is read before the call, because
 * afterwards the block is gone. A break is logged only when the call returns true, and that result
 * is passed back unchanged.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net.minecraft.class_1528", remap = false)
public abstract class WitherBoss_v1_21Mixin {

    @WrapOperation(
        method = "method_5958",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8651(Lnet/minecraft/class_2338;ZLnet/minecraft/class_1297;)Z", remap = false),
        remap = false
    )
    private boolean coreprotect$logWitherDestroy(Level level, BlockPos pos, boolean drop, Entity entity, Operation<Boolean> original) {
        // Read before the original call, so the logged state is the block as it was before
        // removal.
        BlockState state = level.getBlockState(pos);
        boolean destroyed = original.call(level, pos, drop, entity);
        // A false result means nothing was removed, so nothing is logged. Levels that are not
        // server levels are skipped as well.
        if (destroyed && level instanceof ServerLevel serverLevel) {
            FabricEnvironmentalEvents.logEntityBlockBreak(serverLevel, "#wither", pos, state);
        }
        // The caller receives the original result unchanged, so wrapping does not alter the
        // method's behaviour.
        return destroyed;
    }
}
