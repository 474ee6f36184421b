// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** The lectern screen over a one-slot container holding the book. */
public class LecternMenu extends AbstractContainerMenu {
    private final Container lectern;

    public LecternMenu(int containerId, Container lectern) {
        super(containerId);
        this.lectern = lectern;
        addSlot(new Slot(lectern, 0));
    }

    public ItemStack getBook() {
        return lectern.getItem(0);
    }
}
