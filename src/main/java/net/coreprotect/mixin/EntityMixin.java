package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Entity removal: remove(reason) is where kill, discard and the subclasses' removals end up.
 */
@Mixin(Entity.class)
public abstract class EntityMixin {

    /**
     * At HEAD the entity still holds its data. An entity already removed is not passed on again.
     */
    @Inject(method = "remove", at = @At("HEAD"))
    private void coreprotect$logUnhandledRemoval(Entity.RemovalReason reason, CallbackInfo ci) {
        Entity entity = (Entity) (Object) this;
        if (!entity.isRemoved()) {
            FabricEntityEvents.logUnhandledRemoval(entity, reason);
        }
    }
}
