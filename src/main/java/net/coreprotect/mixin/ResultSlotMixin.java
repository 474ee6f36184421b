/*
 * Logs crafting when a player takes an item from a crafting result slot. The quick-craft hook
 * remembers the stack and amount it was given. Before onTake's own body runs, the onTake hook
 * works out the crafted result, logs every non-empty grid ingredient as destroyed and the result
 * as created through FabricItemEvents, then clears the remembered quick-craft data.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricItemEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ResultSlot.class)
public abstract class ResultSlotMixin {

    @Shadow @Final private CraftingContainer craftSlots;
    @Shadow private int removeCount;

    /**
     * A copy of the last stack passed to onQuickCraft, or EMPTY when none is pending. It serves as
     * the fallback result and as the per-craft base count.
     */
    @Unique
    private ItemStack coreprotect$quickCraftResult = ItemStack.EMPTY;

    @Unique
    private int coreprotect$quickCraftAmount;

    @Inject(
            method = "onQuickCraft(Lnet/minecraft/world/item/ItemStack;I)V",
            at = @At("HEAD")
    )
    private void coreprotect$captureQuickCraft(ItemStack stack, int amount, CallbackInfo ci) {
        // Invalid input resets the pending data so that an older quick-craft can't be picked up by
        // the next take.
        if (stack == null || stack.isEmpty() || amount <= 0) {
            this.coreprotect$quickCraftResult = ItemStack.EMPTY;
            this.coreprotect$quickCraftAmount = 0;
            return;
        }

        // The stack is copied so that later changes to the caller's stack don't alter the stored
        // result.
        this.coreprotect$quickCraftResult = stack.copy();
        this.coreprotect$quickCraftAmount = amount;
    }

    @Inject(
            method = "onTake",
            at = @At("HEAD")
    )
    private void coreprotect$recordCraft(Player player, ItemStack stack, CallbackInfo ci) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        ItemStack result = this.coreprotect$craftResult(stack);
        if (result.isEmpty()) {
            this.coreprotect$clearQuickCraft();
            return;
        }

        int craftMultiplier = this.coreprotect$craftMultiplier(result);

        // Each non-empty slot is logged with the multiplier as its count, not its own stack size.
        // The grid is read at HEAD, before onTake's own body runs.
        for (int slot = 0; slot < this.craftSlots.getContainerSize(); slot++) {
            ItemStack used = this.craftSlots.getItem(slot);
            if (used != null && !used.isEmpty()) {
                FabricItemEvents.logCraftDestroy(serverPlayer, used.copyWithCount(craftMultiplier));
            }
        }

        FabricItemEvents.logCraftCreate(serverPlayer, result);
        this.coreprotect$clearQuickCraft();
    }

    @Unique
    private ItemStack coreprotect$craftResult(ItemStack stack) {
        if (stack != null && !stack.isEmpty()) {
            // When removeCount is positive, it overrides the stack count as the amount taken.
            int amount = this.removeCount > 0 ? this.removeCount : stack.getCount();
            return stack.copyWithCount(amount);
        }

        if (!this.coreprotect$quickCraftResult.isEmpty()) {
            int amount = this.removeCount > 0 ? this.removeCount : this.coreprotect$quickCraftAmount;
            return this.coreprotect$quickCraftResult.copyWithCount(amount);
        }

        return ItemStack.EMPTY;
    }

    @Unique
    private int coreprotect$craftMultiplier(ItemStack result) {
        int baseAmount = !this.coreprotect$quickCraftResult.isEmpty()
                ? this.coreprotect$quickCraftResult.getCount()
                : result.getCount();

        if (baseAmount <= 0) {
            return 1;
        }

        // Example: a quick-craft stack of 4 and a result of 12 give ceil(12 / 4) = 3, and a result
        // of 10 also gives 3. With no quick-craft data, the base is the result's own count, so the
        // multiplier is 1.
        return Math.max(1, (int) Math.ceil((double) result.getCount() / baseAmount));
    }

    @Unique
    private void coreprotect$clearQuickCraft() {
        this.coreprotect$quickCraftResult = ItemStack.EMPTY;
        this.coreprotect$quickCraftAmount = 0;
    }
}
