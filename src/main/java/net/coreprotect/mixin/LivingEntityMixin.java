package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.coreprotect.event.FabricItemEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The entity-lifecycle event family:
 *
 * <ul>
 *   <li>{@code die} — an entity's death, passed on with the lethal damage source.</li>
 *   <li>{@code breakItem} — an item that broke on a player.</li>
 * </ul>
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    /**
     * At HEAD, before die runs, so the entity is logged in its pre-death state. There is no
     * server-side check here.
     */
    @Inject(method = "die", at = @At("HEAD"))
    private void coreprotect$recordEntityDeath(DamageSource damageSource, CallbackInfo ci) {
        FabricEntityEvents.logEntityDeath((LivingEntity) (Object) this, damageSource);
    }

    @Inject(method = "breakItem", at = @At("HEAD"))
    private void coreprotect$recordItemBreak(ItemStack itemStack, CallbackInfo ci) {
        if ((Object) this instanceof ServerPlayer && itemStack != null && !itemStack.isEmpty()) {
            // Only server players are logged, and always as a single item whatever the stack's
            // count.
            FabricItemEvents.logBreakAt((ServerPlayer) (Object) this, itemStack.copyWithCount(1));
        }
    }
}
