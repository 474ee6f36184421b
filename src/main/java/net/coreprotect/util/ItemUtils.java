package net.coreprotect.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** An item stack's registry id and serialized data. */
public final class ItemUtils {

    private ItemUtils() {
    }

    /** The item's registry id, e.g. "minecraft:diamond"; "minecraft:air" for a null or empty stack. */
    public static String itemType(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "minecraft:air";
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id == null ? "minecraft:air" : id.toString();
    }

    public static String itemData(ItemStack stack) {
        return FabricItemData.serialize(stack);
    }
}
