/*
 * At the start of ProjectileWeaponItem.shoot, logs a shot through FabricItemEvents for a server
 * player, using the player's block position and a one-item copy of the projectile.
 */
package net.coreprotect.mixin;

import java.util.List;

import net.coreprotect.event.FabricItemEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ProjectileWeaponItem.class)
public abstract class ProjectileWeaponItemMixin {

    @Inject(method = "shoot", at = @At("HEAD"))
    private void coreprotect$recordShotProjectile(ServerLevel level, LivingEntity shooter, InteractionHand hand, ItemStack weaponItem, List<ItemStack> projectiles, float velocity, float inaccuracy, boolean isCrit, LivingEntity target, CallbackInfo ci) {
        if (!(shooter instanceof ServerPlayer player) || projectiles == null) {
            return;
        }
        // Only the first non-null, non-empty stack is logged, and then the method returns. For
        // projectiles [empty, arrow, arrow] one arrow is logged, and an empty or all-empty list
        // logs nothing.
        for (ItemStack projectile : projectiles) {
            if (projectile == null || projectile.isEmpty()) {
                continue;
            }
            FabricItemEvents.logShootAt(player, level, player.blockPosition(), projectile.copyWithCount(1));
            return;
        }
    }
}
