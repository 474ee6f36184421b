// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/** One trade: pay costA (and costB, EMPTY when none), get result. */
public class MerchantOffer {
    private final ItemStack costA;
    private final ItemStack costB;
    private final ItemStack result;

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result) {
        this.costA = costA == null ? ItemStack.EMPTY : costA;
        this.costB = costB == null ? ItemStack.EMPTY : costB;
        this.result = result == null ? ItemStack.EMPTY : result;
    }

    public ItemStack getCostA() {
        return costA.copy();
    }

    public ItemStack getCostB() {
        return costB.copy();
    }

    public ItemStack getResult() {
        return result;
    }

    /** True when the first stack pays costA and the second pays costB (same item, at least the count). */
    public boolean satisfiedBy(ItemStack first, ItemStack second) {
        return pays(first, costA) && pays(second, costB);
    }

    private static boolean pays(ItemStack offered, ItemStack cost) {
        if (cost.isEmpty()) {
            return offered == null || offered.isEmpty();
        }
        return offered != null && ItemStack.isSameItem(offered, cost) && offered.getCount() >= cost.getCount();
    }
}
