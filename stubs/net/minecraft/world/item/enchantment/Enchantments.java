// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;

/** The enchantments known here, registered in BuiltInRegistries.ENCHANTMENT (loaded by its bootstrap). */
public final class Enchantments {
    public static final Enchantment SILK_TOUCH =
            BuiltInRegistries.ENCHANTMENT.register("silk_touch", new Enchantment("silk_touch"));

    private Enchantments() {
    }
}
