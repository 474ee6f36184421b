// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu, showing one slot of a container. */
public class Slot {
    private final int slot;
    /** This slot's position in its menu's slot list (set by AbstractContainerMenu.addSlot). */
    public int index;
    public final Container container;

    public Slot(Container container, int slot) {
        this.container = container;
        this.slot = slot;
    }

    /** The slot's index inside its container. */
    public int getContainerSlot() {
        return slot;
    }

    public ItemStack getItem() {
        ItemStack stack = container.getItem(slot);
        return stack == null ? ItemStack.EMPTY : stack;
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack == null ? ItemStack.EMPTY : stack);
        setChanged();
    }

    public void setChanged() {
        container.setChanged();
    }

    /** Takes up to amount items out of the slot. */
    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public boolean mayPlace(ItemStack stack) {
        return container.canPlaceItem(slot, stack);
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    /** Called after a player took stack out of this slot. */
    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    /** Slots that show no real container slot; none here. */
    public boolean isFake() {
        return false;
    }
}
