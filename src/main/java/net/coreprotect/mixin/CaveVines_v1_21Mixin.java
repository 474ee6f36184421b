/*
 * Logs glow berries picked by foxes. The mixin wraps the block-set call inside the targeted static
 * method and always performs the original call first. When that call reports a change, the actor
 * is a `Fox` and the level is a server level, it logs the change as "#fox" with the before and
 * after states.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net.minecraft.class_5803", remap = false)
public interface CaveVines_v1_21Mixin {

    @WrapOperation(method = "method_33619", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z", remap = false), remap = false)
    private static boolean coreprotect$logFoxGlowBerryChange(Level level, BlockPos pos, BlockState state, int flags, Operation<Boolean> original, Entity entity, BlockState before, Level originalLevel, BlockPos originalPos) {
        // The original call's result is returned unchanged, so callers behave exactly as without
        // the wrap.
        boolean changed = original.call(level, pos, state, flags);
        // Failed sets, non-fox entities and non-server levels are all left unlogged.
        if (changed && entity instanceof Fox && level instanceof ServerLevel serverLevel) {
            FabricEnvironmentalEvents.logEntityBlockChange(serverLevel, "#fox", pos, before, state);
        }
        return changed;
    }

}
