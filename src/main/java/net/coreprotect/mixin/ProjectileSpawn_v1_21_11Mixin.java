/*
 * After Projectile.spawnProjectileFromRotation returns, logs a throw through FabricItemEvents at
 * the player's block position, but only when the owner is a server player and the item stack is
 * non-empty.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricItemEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Projectile.class)
public abstract class ProjectileSpawn_v1_21_11Mixin {

    @Inject(method = "spawnProjectileFromRotation", at = @At("RETURN"))
    private static void coreprotect$recordThrownProjectile(Projectile.ProjectileFactory<? extends Projectile> factory, ServerLevel level, ItemStack stack, LivingEntity owner, float xRot, float velocity, float uncertainty, CallbackInfoReturnable<Projectile> cir) {
        if (!(owner instanceof ServerPlayer player) || stack == null || stack.isEmpty()) {
            return;
        }
        // copyWithCount(1) records a single item, so throwing from a stack of 16 logs one item for
        // this call.
        FabricItemEvents.logThrowAt(player, level, player.blockPosition(), stack.copyWithCount(1));
    }
}
