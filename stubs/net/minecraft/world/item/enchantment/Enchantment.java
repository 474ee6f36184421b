// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.item.enchantment;

/** An enchantment kind; its id is the key it has in the enchantment registry. */
public class Enchantment {
    private final String name;

    public Enchantment(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Enchantment[" + name + "]";
    }
}
