/*
 * Logs how many items a server player took from an item entity during one playerTouch call. HEAD
 * stores a copy of the entity's stack, and the count of matching items across the player's
 * inventory, in two fields on the entity. TAIL recounts, derives the picked-up amount, logs it and
 * resets both fields. The fields hold one pickup at a time, so HEAD must run before TAIL for the
 * same touch.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricItemEvents;
import net.coreprotect.fabric.McBridge;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records item pickups by players at the item entity's {@code playerTouch} seam.
 * The picked-up amount is taken from the growth of matching items in the player's
 * inventory between {@code HEAD} and {@code TAIL}, falling back to the shrink of
 * the item entity's own stack.
 */
@Mixin(ItemEntity.class)
public abstract class ItemEntityMixin {

    /** Item stack captured at {@code playerTouch} HEAD, before any merge mutates it. */
    @Unique
    private ItemStack coreprotect$pickupBefore = ItemStack.EMPTY;
    @Unique
    private int coreprotect$inventoryCountBefore = 0;

    @Inject(method = "playerTouch", at = @At("HEAD"))
    private void coreprotect$capturePickupBefore(Player player, CallbackInfo ci) {
        ItemEntity self = (ItemEntity) (Object) this;
        // Client-side touches and touches by non-server players store EMPTY, which TAIL treats as
        // nothing to log.
        if (!(player instanceof ServerPlayer) || McBridge.level(self).isClientSide()) {
            coreprotect$pickupBefore = ItemStack.EMPTY;
            coreprotect$inventoryCountBefore = 0;
            return;
        }
        // The copy keeps the pre-pickup count even if the live stack shrinks during the call.
        coreprotect$pickupBefore = self.getItem().copy();
        coreprotect$inventoryCountBefore = coreprotect$countMatchingInventory((ServerPlayer) player, coreprotect$pickupBefore);
    }

    @Inject(method = "playerTouch", at = @At("TAIL"))
    private void coreprotect$recordPickup(Player player, CallbackInfo ci) {
        if (!(player instanceof ServerPlayer) || coreprotect$pickupBefore.isEmpty()) {
            return;
        }
        ItemEntity self = (ItemEntity) (Object) this;
        int before = coreprotect$pickupBefore.getCount();
        int after = self.getItem().isEmpty() ? 0 : self.getItem().getCount();
        int inventoryDelta = coreprotect$countMatchingInventory((ServerPlayer) player, coreprotect$pickupBefore)
                - coreprotect$inventoryCountBefore;
        // The inventory gain is preferred, capped at the entity's starting count: 10 on the ground
        // with 5 in the inventory before and 12 after gives 7. With no gain it falls back to how
        // much the entity's stack shrank: 10 before and 3 after gives 7.
        int pickedUp = inventoryDelta > 0 ? Math.min(before, inventoryDelta) : before - after;
        if (pickedUp <= 0) {
            coreprotect$pickupBefore = ItemStack.EMPTY;
            coreprotect$inventoryCountBefore = 0;
            return;
        }

        FabricItemEvents.logPickup((ServerPlayer) player, self, coreprotect$pickupBefore.copyWithCount(pickedUp));
        coreprotect$pickupBefore = ItemStack.EMPTY;
        coreprotect$inventoryCountBefore = 0;
    }

    @Unique
    private static int coreprotect$countMatchingInventory(ServerPlayer player, ItemStack target) {
        if (player == null || target == null || target.isEmpty()) {
            return 0;
        }

        int count = 0;
        // A match needs the same item and the same components, so differently named or enchanted
        // stacks are not counted.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                count += stack.getCount();
            }
        }
        return count;
    }
}
