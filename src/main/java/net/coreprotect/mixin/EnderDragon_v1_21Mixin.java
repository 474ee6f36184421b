/*
 * Version variant that the plugin enables only for 1.21.0 and 1.21.1. It names class_1510,
 * method_6821 and the method_8650 call by their intermediary names with remapping off, while later
 * versions use EnderDragonMixin.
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

// Wraps the dragon's block destruction and logs each removed block with
// the state it had before removal.
@Mixin(targets = "net.minecraft.class_1510", remap = false)
public abstract class EnderDragon_v1_21Mixin {

    @WrapOperation(method = "method_6821", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8650(Lnet/minecraft/class_2338;Z)Z", remap = false), remap = false)
    private boolean coreprotect$logDragonDestroy(Level level, BlockPos pos, boolean moving, Operation<Boolean> original) {
        // Must be read before the call, because after removal this position no longer holds the
        // old state.
        BlockState previous = level.getBlockState(pos);
        boolean removed = original.call(level, pos, moving);
        // Failed removals and non-server levels log nothing; the original result is returned
        // unchanged either way.
        if (removed && level instanceof ServerLevel serverLevel) {
            FabricEnvironmentalEvents.logEntityBlockBreak(serverLevel, "#enderdragon", pos, previous);
        }
        return removed;
    }
}
