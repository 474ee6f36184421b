// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Two containers seen as one (a double chest): the first half's slots come first. */
public class CompoundContainer implements Container {
    private final Container container1;
    private final Container container2;

    public CompoundContainer(Container container1, Container container2) {
        this.container1 = container1;
        this.container2 = container2;
    }

    public boolean contains(Container container) {
        return container1 == container || container2 == container;
    }

    @Override
    public int getContainerSize() {
        return container1.getContainerSize() + container2.getContainerSize();
    }

    @Override
    public ItemStack getItem(int slot) {
        int first = container1.getContainerSize();
        return slot < first ? container1.getItem(slot) : container2.getItem(slot - first);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        int first = container1.getContainerSize();
        if (slot < first) {
            container1.setItem(slot, stack);
        } else {
            container2.setItem(slot - first, stack);
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        int first = container1.getContainerSize();
        return slot < first ? container1.removeItem(slot, amount) : container2.removeItem(slot - first, amount);
    }

    @Override
    public void setChanged() {
        container1.setChanged();
        container2.setChanged();
    }
}
