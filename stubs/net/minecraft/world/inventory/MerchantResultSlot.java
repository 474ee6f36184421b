// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

/** The result slot of a trading screen: taking the result pays the active offer's costs from the payment slots. */
public class MerchantResultSlot extends Slot {
    private final MerchantContainer slots;
    private final Player player;
    private int removeCount;

    public MerchantResultSlot(Player player, MerchantContainer slots, int slot) {
        super(slots, slot);
        this.player = player;
        this.slots = slots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public ItemStack remove(int amount) {
        if (hasItem()) {
            removeCount += Math.min(amount, getItem().getCount());
        }
        return super.remove(amount);
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        MerchantOffer offer = slots.getActiveOffer();
        if (offer != null) {
            ItemStack a = slots.getItem(0);
            ItemStack b = slots.getItem(1);
            boolean swapped = !offer.satisfiedBy(a, b) && offer.satisfiedBy(b, a);
            ItemStack costA = swapped ? offer.getCostB() : offer.getCostA();
            ItemStack costB = swapped ? offer.getCostA() : offer.getCostB();
            if (!costA.isEmpty()) {
                slots.removeItem(0, costA.getCount());
            }
            if (!costB.isEmpty()) {
                slots.removeItem(1, costB.getCount());
            }
            slots.updateSellItem();
        }
        removeCount = 0;
        super.onTake(player, stack);
    }
}
