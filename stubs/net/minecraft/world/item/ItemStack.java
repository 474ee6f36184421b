// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * A count of one item plus its component changes (a DataComponentPatch) and enchantment levels.
 * Make one of an id: new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("minecraft:stone")), 5).
 * A stack of AIR, of no item, or with count <= 0 is empty; EMPTY never changes.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private DataComponentPatch components = DataComponentPatch.EMPTY;
    /**
     * Enchantment levels live in this map, apart from the components; in the game they are a data
     * component, so a patch carrying enchantments leaves getEnchantmentLevel unchanged here.
     */
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /**
     * Takes only the item's default, unlike the game, where a max stack size component on the
     * stack overrides it.
     */
    public int getMaxStackSize() {
        return isEmpty() ? 64 : item.getDefaultMaxStackSize();
    }

    /** Takes up to amount items off this stack into a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        if (taken <= 0) {
            return EMPTY;
        }
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : copyWithCount(count);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack out = new ItemStack(item, count);
        out.components = components;
        out.enchantments.putAll(enchantments);
        return out;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && BuiltInRegistries.ITEM.isInTag(item, tag);
    }

    // ---- components ----

    public DataComponentPatch getComponentsPatch() {
        return isEmpty() ? DataComponentPatch.EMPTY : components;
    }

    /** Adds the patch's changes on top of this stack's own. */
    public void applyComponents(DataComponentPatch patch) {
        if (this != EMPTY && patch != null && !patch.isEmpty()) {
            components = components.isEmpty() ? patch : merge(components, patch);
        }
    }

    /**
     * Reads only this stack's patch, so a component the item has by default gives null here; the
     * game's ItemStack also reads the item's default components.
     */
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<? extends T> value = components.get(type);
        return value == null ? null : value.orElse(null);
    }

    private static DataComponentPatch merge(DataComponentPatch base, DataComponentPatch top) {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : base.entrySet()) {
            put(builder, entry);
        }
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : top.entrySet()) {
            put(builder, entry);
        }
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void put(DataComponentPatch.Builder builder, Map.Entry<DataComponentType<?>, Optional<?>> entry) {
        DataComponentType<T> type = (DataComponentType<T>) entry.getKey();
        if (entry.getValue().isPresent()) {
            builder.set(type, (T) entry.getValue().get());
        } else {
            builder.remove(type);
        }
    }

    // ---- enchantments ----

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        return enchantment == null ? 0 : enchantments.getOrDefault(enchantment.value(), 0);
    }

    // ---- comparisons ----

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    /** Same item, same components and enchantments; counts may differ. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) {
            return false;
        }
        if (a.isEmpty() && b.isEmpty()) {
            return true;
        }
        return Objects.equals(a.components, b.components) && a.enchantments.equals(b.enchantments);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
