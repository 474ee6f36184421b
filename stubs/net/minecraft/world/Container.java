// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/**
 * A fixed number of item slots. Implementors supply size, getItem and setItem; the rest is built on those.
 * getItem never returns null (ItemStack.EMPTY for an empty slot).
 */
public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    /** Takes up to amount items out of the slot and returns them (EMPTY when nothing). */
    default ItemStack removeItem(int slot, int amount) {
        ItemStack current = getItem(slot);
        if (current == null || current.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = current.split(amount);
        setItem(slot, current.isEmpty() ? ItemStack.EMPTY : current);
        setChanged();
        return taken;
    }

    default int getMaxStackSize() {
        return 64;
    }

    default int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    default void setChanged() {
    }
}
