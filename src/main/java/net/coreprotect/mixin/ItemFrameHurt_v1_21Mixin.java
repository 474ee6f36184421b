package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.decoration.ItemFrame;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Attributes item frame damage (decoration hurt lifecycle).
 *
 * <p>Injects {@code FabricEntityEvents.onDecorationHurt} at the
 * {@code method_5643} HEAD seam. The target class and method are given by their
 * intermediary names and are not remapped.
 */
@Mixin(targets = "net.minecraft.class_1533", remap = false)
public abstract class ItemFrameHurt_v1_21Mixin {
    /**
     * At HEAD this fires for every damage attempt, before the outcome is known. With remap off,
     * the descriptor must stay in intermediary names.
     */
    @Inject(method = "method_5643(Lnet/minecraft/class_1282;F)Z", at = @At("HEAD"), remap = false)
    private void coreprotect$recordDecorationDamage(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // The cast relies on the target class being ItemFrame.
        FabricEntityEvents.onDecorationHurt((ItemFrame) (Object) this, source, amount);
    }
}
