// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/**
 * The built-in registries. Blocks, Items, EntityType, Fluids and Enchantments fill them from their static initializers
 * ({@code BuiltInRegistries.BLOCK.register("stone", block)}); the first lookup on any registry loads those classes
 * (see {@link #bootstrap()}), so lookups work whichever class is touched first. Static initializers of those classes
 * must only register, never look up (a lookup there would load the other classes too early).
 */
public final class BuiltInRegistries {
    private static final String[] BOOT_CLASSES = {
        "net.minecraft.world.level.block.Blocks",
        "net.minecraft.world.item.Items",
        "net.minecraft.world.entity.EntityType",
        "net.minecraft.world.level.material.Fluids",
        "net.minecraft.world.item.enchantment.Enchantments",
        "net.minecraft.tags.BlockTags",
        "net.minecraft.tags.ItemTags",
    };
    private static final ThreadLocal<Boolean> BOOTING = ThreadLocal.withInitial(() -> false);
    private static volatile boolean booted;

    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, BuiltInRegistries::bootstrap);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, BuiltInRegistries::bootstrap);
    public static final Registry<EntityType<?>> ENTITY_TYPE =
            new Registry<>(Registries.ENTITY_TYPE, BuiltInRegistries::bootstrap);
    public static final Registry<Fluid> FLUID = new Registry<>(Registries.FLUID, BuiltInRegistries::bootstrap);
    /** Stand-in convenience: enchantments are data-driven in the game; here Enchantments registers them. */
    public static final Registry<Enchantment> ENCHANTMENT =
            new Registry<>(Registries.ENCHANTMENT, BuiltInRegistries::bootstrap);

    private BuiltInRegistries() {
    }

    /** Loads (and so fills from) Blocks, Items, EntityType and Fluids once; safe to call any time. */
    public static void bootstrap() {
        if (booted || BOOTING.get()) {
            return;
        }
        BOOTING.set(true);
        try {
            ClassLoader loader = BuiltInRegistries.class.getClassLoader();
            for (String name : BOOT_CLASSES) {
                try {
                    Class.forName(name, true, loader);
                } catch (ClassNotFoundException e) {
                    // absent class: nothing to register
                }
            }
            booted = true;
        } finally {
            BOOTING.set(false);
        }
    }
}
