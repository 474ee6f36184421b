// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * The three slots of a trading screen: two payment slots (0, 1) and the result (2). Whenever a payment slot
 * changes, the result shows the active offer's result if the payment satisfies it, else EMPTY.
 */
public class MerchantContainer implements net.minecraft.world.Container {
    private final ItemStack[] items = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private MerchantOffer activeOffer;

    public MerchantOffer getActiveOffer() {
        return activeOffer;
    }

    public void updateSellItem() {
        boolean ok = activeOffer != null
                && (activeOffer.satisfiedBy(items[0], items[1]) || activeOffer.satisfiedBy(items[1], items[0]));
        items[2] = ok ? activeOffer.getResult().copy() : ItemStack.EMPTY;
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack == null ? ItemStack.EMPTY : stack;
        if (slot != 2) {
            updateSellItem();
        }
    }
}
