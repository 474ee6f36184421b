/*
 * Wraps Pig.thunderHit in a begin/end pair of FabricEntityEvents calls for this pig: begin runs
 * before the method body, and end runs just before it returns normally.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.animal.pig.Pig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Pig.class)
public abstract class PigMixin {

    @Inject(method = "thunderHit", at = @At("HEAD"))
    private void coreprotect$beginLightningTransform(ServerLevel level, LightningBolt lightning, CallbackInfo ci) {
        // The double cast through Object lets the mixin class refer to the pig instance it is
        // merged into.
        FabricEntityEvents.beginLightningTransform((Pig) (Object) this);
    }

    @Inject(method = "thunderHit", at = @At("RETURN"))
    private void coreprotect$endLightningTransform(ServerLevel level, LightningBolt lightning, CallbackInfo ci) {
        FabricEntityEvents.endLightningTransform((Pig) (Object) this);
    }
}
