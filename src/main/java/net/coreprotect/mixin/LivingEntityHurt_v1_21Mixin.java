package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Attributes armor stand damage (decoration hurt lifecycle).
 *
 * <p>Injects {@code FabricEntityEvents.onDecorationHurt} at the
 * {@code LivingEntity.method_5643} HEAD seam for armor stands. The target class
 * and method are given by their intermediary names and are not remapped.
 */
@Mixin(targets = "net.minecraft.class_1309", remap = false)
public abstract class LivingEntityHurt_v1_21Mixin {
    /**
     * Injects into every living entity at HEAD, before damage is applied. With remap off, the
     * descriptor must stay in intermediary names.
     */
    @Inject(method = "method_5643(Lnet/minecraft/class_1282;F)Z", at = @At("HEAD"), remap = false)
    private void coreprotect$recordDecorationDamage(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity entity = (LivingEntity) (Object) this;
        // Only armor stands go on as decoration damage. Other living entities pass through
        // unlogged.
        if (entity instanceof ArmorStand) {
            FabricEntityEvents.onDecorationHurt(entity, source, amount);
        }
    }
}
