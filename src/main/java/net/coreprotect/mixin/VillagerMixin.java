/*
 * Brackets a villager's thunderHit between beginLightningTransform and endLightningTransform, so
 * anything that happens to the villager during the strike can be attributed to lightning.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Villager.class)
public abstract class VillagerMixin {

    @Inject(method = "thunderHit", at = @At("HEAD"))
    private void coreprotect$beginLightningTransform(ServerLevel level, LightningBolt lightning, CallbackInfo ci) {
        // Called with the villager before thunderHit runs, so tracking is active for everything
        // the strike does.
        FabricEntityEvents.beginLightningTransform((Villager) (Object) this);
    }

    @Inject(method = "thunderHit", at = @At("RETURN"))
    private void coreprotect$endLightningTransform(ServerLevel level, LightningBolt lightning, CallbackInfo ci) {
        // Ends tracking for the same villager once thunderHit returns normally.
        FabricEntityEvents.endLightningTransform((Villager) (Object) this);
    }
}
