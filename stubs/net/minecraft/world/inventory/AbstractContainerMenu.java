// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * An open screen's slots plus the stack the player holds on the cursor ("carried").
 * clicked(slotId, button, clickType, player) is the click entry point:
 * PICKUP button 0 takes/places the whole stack, button 1 takes half / places one;
 * QUICK_MOVE moves the slot's stack to the other section (quickMoveStack);
 * SWAP swaps the slot with player inventory slot "button" (0-8 hotbar).
 * Other click types do nothing here.
 */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int slotId) {
        return slots.get(slotId);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack == null ? ItemStack.EMPTY : stack;
    }

    /** Shift-click: moves slot slotId's stack elsewhere; returns a copy of what was there or EMPTY. */
    public ItemStack quickMoveStack(Player player, int slotId) {
        return ItemStack.EMPTY;
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= slots.size() || clickType == null) {
            return;
        }
        Slot slot = slots.get(slotId);
        switch (clickType) {
            case PICKUP -> pickup(slot, button, player);
            case QUICK_MOVE -> {
                if (slot.mayPickup(player)) {
                    quickMoveStack(player, slotId);
                }
            }
            case SWAP -> swap(slot, button, player);
            default -> {
            }
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        if (button != 0 && button != 1) {
            return;
        }
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                ItemStack taken = slot.remove(amount);
                setCarried(taken);
                slot.onTake(player, taken);
            }
            return;
        }
        if (!slot.mayPlace(carried)) {
            return;
        }
        if (inSlot.isEmpty()) {
            int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
            slot.set(carried.split(amount));
        } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
            int room = slot.getMaxStackSize(inSlot) - inSlot.getCount();
            int amount = Math.min(button == 0 ? carried.getCount() : 1, room);
            if (amount > 0) {
                ItemStack merged = inSlot.copyWithCount(inSlot.getCount() + amount);
                carried.shrink(amount);
                slot.set(merged);
            }
        } else if (carried.getCount() <= slot.getMaxStackSize(carried) && slot.mayPickup(player)) {
            ItemStack old = inSlot;
            slot.set(carried);
            setCarried(old);
        }
        if (carried.isEmpty()) {
            carried = ItemStack.EMPTY;
        }
    }

    private void swap(Slot slot, int button, Player player) {
        Container inventory = player == null ? null : player.getInventory();
        if (inventory == null || button < 0 || button >= inventory.getContainerSize() || slot.container == inventory
                && slot.getContainerSlot() == button) {
            return;
        }
        ItemStack fromInventory = inventory.getItem(button);
        ItemStack inSlot = slot.getItem();
        if (!fromInventory.isEmpty() && !slot.mayPlace(fromInventory) || !inSlot.isEmpty() && !slot.mayPickup(player)) {
            return;
        }
        inventory.setItem(button, inSlot.isEmpty() ? ItemStack.EMPTY : inSlot);
        slot.set(fromInventory.isEmpty() ? ItemStack.EMPTY : fromInventory);
        if (!inSlot.isEmpty()) {
            slot.onTake(player, inSlot);
        }
    }

    /**
     * Moves as much of stack as fits into slots [start, end) (backwards when reverse): first onto equal stacks,
     * then into empty slots. Shrinks stack by what moved; true when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot target = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack there = target.getItem();
                if (pass == 0 && !there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
                    int amount = Math.min(stack.getCount(), target.getMaxStackSize(there) - there.getCount());
                    if (amount > 0) {
                        target.set(there.copyWithCount(there.getCount() + amount));
                        stack.shrink(amount);
                        moved = true;
                    }
                } else if (pass == 1 && there.isEmpty() && target.mayPlace(stack)) {
                    target.set(stack.split(Math.min(stack.getCount(), target.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
