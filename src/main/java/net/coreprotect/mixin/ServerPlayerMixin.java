/*
 * Hooks into each server player to log cake eating, deaths and item drops. Every tick, the current
 * food level is compared with the value stored on the previous tick. Any rise triggers the cake
 * check. Deaths are logged at the start of die, and each non-empty dropped item entity is logged
 * and tagged with the player's scoreboard name.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.DroppedItemAttribution;
import net.coreprotect.event.FabricEntityEvents;
import net.coreprotect.event.FabricItemEvents;
import net.coreprotect.event.FabricPlayerEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {

    /**
     * Food level seen on this player's previous tick. It starts at 0, so the first tick with any
     * food counts as a gain.
     */
    @Unique
    private int coreprotect$lastFoodLevel;

    @Inject(method = "tick", at = @At("HEAD"))
    private void coreprotect$trackFoodLevel(CallbackInfo ci) {
        ServerPlayer player = (ServerPlayer) (Object) this;
        int current = player.getFoodData().getFoodLevel();
        // Any gain in food between ticks may be a cake slice: two points, or one just below full.
        // The cake clicked just before and its changed block decide, so other food logs nothing.
        if (current > coreprotect$lastFoodLevel) {
            // For example, a level of 18 on one tick and 20 on the next triggers the check. A drop
            // from 20 to 19 does not.
            FabricPlayerEvents.onCakeFoodLevelChange(player);
        }
        // Stored after the comparison, so each tick compares only against the tick just before it.
        coreprotect$lastFoodLevel = current;
    }

    @Inject(method = "die", at = @At("HEAD"))
    private void coreprotect$recordPlayerDeath(DamageSource source, CallbackInfo ci) {
        // Runs at the head of die, so the death is logged before the server processes it.
        FabricEntityEvents.logEntityDeath((ServerPlayer) (Object) this, source);
    }

    /**
     * Hooks the return so the spawned ItemEntity is available. A null return means no entity was
     * created.
     */
    @Inject(method = "drop(Lnet/minecraft/world/item/ItemStack;ZZ)Lnet/minecraft/world/entity/item/ItemEntity;", at = @At("RETURN"))
    private void coreprotect$recordDrop(ItemStack stack, boolean throwRandomly, boolean retainOwnership, CallbackInfoReturnable<ItemEntity> cir) {
        ItemEntity dropped = cir.getReturnValue();
        // A null entity or an empty stack produces no log entry and no tracking.
        if (dropped == null || dropped.getItem().isEmpty()) {
            return;
        }

        // A copy of the stack is logged, separate from the one the entity carries in the world.
        FabricItemEvents.logDrop((ServerPlayer) (Object) this, dropped, dropped.getItem().copy());
        if (dropped.getUUID() != null) {
            // Links the item entity's UUID to the dropping player's scoreboard name for later
            // attribution.
            DroppedItemAttribution.track(dropped.getUUID(), ((ServerPlayer) (Object) this).getScoreboardName());
        }
    }
}
