/*
 * Wraps the method_8651 call made inside method_6007 of net.minecraft.class_1584, with names used
 * directly under remap=false. Each block that call reports as destroyed is logged through
 * FabricEnvironmentalEvents.logEntityBlockBreak under "#ravager".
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

@Mixin(targets = "net.minecraft.class_1584", remap = false)
public abstract class Ravager_v1_21Mixin {

    @WrapOperation(
            method = "method_6007",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8651(Lnet/minecraft/class_2338;ZLnet/minecraft/class_1297;)Z", remap = false),
            remap = false)
    private boolean coreprotect$logRavagerDestroy(Level level, BlockPos pos, boolean drop, Entity entity, Operation<Boolean> original) {
        // The state is read before the original call because this state is what gets logged, and
        // the call may replace it.
        BlockState oldData = level.getBlockState(pos);
        boolean destroyed = original.call(level, pos, drop, entity);
        if (destroyed && level instanceof ServerLevel serverLevel) {
            FabricEnvironmentalEvents.logEntityBlockBreak(serverLevel, "#ravager", pos, oldData);
        }
        // The original result is returned unchanged; non-server levels are simply not logged.
        return destroyed;
    }
}
