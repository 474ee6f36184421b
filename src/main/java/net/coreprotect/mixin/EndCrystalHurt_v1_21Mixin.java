/*
 * Reports damage to an end crystal to FabricEntityEvents.onDecorationHurt before the damage
 * method's body runs; the plugin enables this only for 1.21.0 and 1.21.1. The target, method_5643
 * taking a DamageSource and a float, is named by its intermediary name with remapping off.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.class_1511", remap = false)
public abstract class EndCrystalHurt_v1_21Mixin {

    @Inject(method = "method_5643(Lnet/minecraft/class_1282;F)Z", at = @At("HEAD"), remap = false)
    private void coreprotect$recordDecorationDamage(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // The cast through Object is needed because the mixin class is not declared as an
        // EndCrystal subtype; at runtime, this is the crystal.
        FabricEntityEvents.onDecorationHurt((EndCrystal) (Object) this, source, amount);
    }
}
