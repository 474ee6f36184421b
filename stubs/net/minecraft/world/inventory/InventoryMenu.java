// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** The player's own inventory screen: its slots are the inventory's slots 0..35 in order (no crafting grid). */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(0);
        for (int i = 0; i < Math.min(36, inventory.getContainerSize()); i++) {
            addSlot(new Slot(inventory, i));
        }
    }
}
