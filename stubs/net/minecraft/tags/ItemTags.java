// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Item tag names. Members live in BuiltInRegistries.ITEM:
 * {@code BuiltInRegistries.ITEM.register("candle", item, ItemTags.CANDLES)} or {@code ITEM.addToTag(tag, item)}.
 */
public final class ItemTags {
    public static final TagKey<Item> CANDLES = create("candles");
    public static final TagKey<Item> SHOVELS = create("shovels");
    public static final TagKey<Item> BUNDLES = create("bundles");

    private ItemTags() {
    }

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }
}
