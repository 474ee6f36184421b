package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The mapped half of EndCrystalHurt_v1_21Mixin. From 1.21.2 on, server-side damage arrives through hurtServer,
 * which also takes the level.
 */
@Mixin(EndCrystal.class)
public abstract class EndCrystalMixin {

    /**
     * At HEAD this records every damage attempt with its amount, before the method's own handling.
     */
    @Inject(method = "hurtServer", at = @At("HEAD"))
    private void coreprotect$recordDecorationDamage(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        FabricEntityEvents.onDecorationHurt((EndCrystal) (Object) this, source, amount);
    }
}
