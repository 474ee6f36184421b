package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The mapped half of LivingEntityHurt_v1_21Mixin: armor stand damage, taken at hurtServer (the
 * server-side damage method from 1.21.2 on).
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityHurt_v1_21_11Mixin {

    @Inject(method = "hurtServer", at = @At("HEAD"))
    private void coreprotect$recordDecorationDamage(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity entity = (LivingEntity) (Object) this;
        // Only armor stands go on as decoration damage; other living entities are not logged.
        if (entity instanceof ArmorStand) {
            FabricEntityEvents.onDecorationHurt(entity, source, amount);
        }
    }
}
