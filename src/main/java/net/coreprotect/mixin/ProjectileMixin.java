/*
 * Before Projectile.onHitEntity runs, queues a removal check with FabricEntityEvents when the hit
 * entity is an item frame, painting or end crystal, passing both the projectile and the target.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Projectile.class)
public abstract class ProjectileMixin {

    @Inject(method = "onHitEntity", at = @At("HEAD"))
    private void coreprotect$recordProjectileEntityRemoval(EntityHitResult entityHitResult, CallbackInfo ci) {
        if (entityHitResult == null) {
            return;
        }

        Entity target = entityHitResult.getEntity();
        // All other entity types return here, so only these three kinds are ever queued. Running
        // at HEAD means the target is captured before the hit is handled.
        if (!(target instanceof ItemFrame)
                && !(target instanceof Painting)
                && !(target instanceof EndCrystal)) {
            return;
        }

        FabricEntityEvents.queueRemovalCheck((Projectile) (Object) this, target);
    }
}
