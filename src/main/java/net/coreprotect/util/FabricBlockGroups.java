/*
 * Turns group tokens such as "#container" into sets of registry id strings, built from vanilla
 * block and item tags plus fixed block lists, and answers type-matching and filter-expansion
 * questions against them. All sets live in the nested BlockGroups holder. The JVM creates it on
 * the first call that reaches blockGroups(), so the tag contents are read at that moment and never
 * refreshed. Lookups normalize input by trimming, lowercasing and turning spaces into underscores.
 * A bare name such as "chest" is then matched against the "minecraft:"-prefixed ids stored in the
 * sets.
 */
package net.coreprotect.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.coreprotect.fabric.adapter.FabricAdapters;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class FabricBlockGroups {

    /**
     * These tokens are the keys of the groups map and the values returned by tabTagNames.
     */
    public static final String BUTTON = "#button";
    public static final String CONTAINER = "#container";
    public static final String DOOR = "#door";
    public static final String NATURAL = "#natural";
    public static final String PRESSURE_PLATE = "#pressure_plate";
    public static final String SHULKER_BOX = "#shulker_box";
    public static final String BUNDLE = "#bundle";

    /**
     * The tags are looked up by id in the default namespace. A tag with no bound entries
     * contributes nothing, because getTagOrEmpty yields an empty sequence.
     */
    private static final TagKey<Block> COPPER_CHESTS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("copper_chests"));
    private static final TagKey<Block> WOODEN_SHELVES = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("wooden_shelves"));
    private static final TagKey<Item> BUNDLES = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("bundles"));

    private FabricBlockGroups() {
    }

    public static Set<String> tabTagNames() {
        return Set.of(BUTTON, CONTAINER, DOOR, NATURAL, PRESSURE_PLATE, SHULKER_BOX, BUNDLE);
    }

    /**
     * Only the seven group tokens are known. "#global" is not, and expandTypeFilters skips it
     * separately.
     */
    public static boolean isKnownGroup(String token) {
        return blockGroups().groups.containsKey(normalizeType(token));
    }

    /**
     * True for the "#container", "#shulker_box" and "#bundle" tokens themselves, or for any id in
     * the container set. "chest" matches through the added "minecraft:" prefix.
     */
    public static boolean isContainerType(String token) {
        String normalized = normalizeType(token);
        BlockGroups sets = blockGroups();
        return CONTAINER.equals(normalized) || SHULKER_BOX.equals(normalized) || BUNDLE.equals(normalized) || contains(sets.containers, normalized);
    }

    /**
     * Any block entity that implements Container counts. Otherwise the block's registry id is
     * checked against the container set.
     */
    public static boolean isLikelyContainer(BlockState state, BlockEntity blockEntity) {
        if (blockEntity instanceof Container) {
            return true;
        }

        return isContainerBlock(state);
    }

    public static boolean isDirectContainerBlock(BlockState state) {
        return state != null && contains(blockGroups().directContainerBlocks, blockId(state.getBlock()));
    }

    /**
     * A group filter tests membership. Any other filter matches an exact id, the path after a
     * colon, or the display name. Type "minecraft:oak_log" with filter "Oak Log" normalizes the
     * filter to "oak_log" and matches through the suffix test.
     */
    public static boolean matchesType(String type, String filter) {
        String normalizedType = normalizeType(type);
        String normalizedFilter = normalizeType(filter);
        Set<String> group = blockGroups().groups.get(normalizedFilter);
        if (group != null) {
            return contains(group, normalizedType);
        }

        return normalizedType.equals(normalizedFilter)
                || normalizedType.endsWith(":" + normalizedFilter)
                || displayType(normalizedType).equals(normalizedFilter);
    }

    /**
     * Group tokens are replaced by their members and other filters are kept normalized. The
     * LinkedHashSet removes duplicates and keeps first-seen order. Null or empty input gives an
     * empty set, never null.
     */
    public static Set<String> expandTypeFilters(Set<String> filters) {
        Set<String> expanded = new LinkedHashSet<>();
        if (filters == null || filters.isEmpty()) {
            return expanded;
        }

        Map<String, Set<String>> groups = blockGroups().groups;
        for (String filter : filters) {
            String normalized = normalizeType(filter);
            if (normalized.isBlank() || normalized.equals("#global")) {
                continue;
            }

            Set<String> group = groups.get(normalized);
            if (group == null) {
                expanded.add(normalized);
            }
            else {
                expanded.addAll(group);
            }
        }

        return expanded;
    }

    public static String normalizeType(String type) {
        return Objects.requireNonNullElse(type, "").trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    private static BlockGroups blockGroups() {
        return BlockGroups.BLOCK_GROUPS;
    }

    private static boolean isContainerBlock(BlockState state) {
        return state != null && contains(blockGroups().containers, blockId(state.getBlock()));
    }

    /**
     * Tries the name as given first. A bare name is then retried with "minecraft:". A namespaced
     * name is retried without its namespace, so "minecraft:stone" can match a set entry stored as
     * "stone".
     */
    private static boolean contains(Set<String> group, String type) {
        String normalized = normalizeType(type);
        if (group.contains(normalized)) {
            return  true;
        }

        if (!normalized.contains(":")) {
            return group.contains("minecraft:" + normalized);
        }

        return group.contains(displayType(normalized));
    }

    /**
     * Returns the text after the first colon, or the whole string when there is no colon or
     * nothing follows it.
     */
    private static String displayType(String type) {
        String normalized = normalizeType(type);
        int colon = normalized.indexOf(':');
        return colon >= 0 && colon + 1 < normalized.length() ? normalized.substring(colon + 1) : normalized;
    }

    /**
     * Returns "" for a null block or an unregistered one. Otherwise returns the full
     * "namespace:path" id.
     */
    private static String blockId(Block block) {
        if (block == null) {
            return "";
        }

        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return id == null ? "" : id.toString();
    }

    /**
     * Insertion order fixes the iteration order of the groups, and the returned view cannot be
     * changed.
     */
    private static Map<String, Set<String>> groups(Set<String> buttons, Set<String> containers, Set<String> doors,
            Set<String> naturalBlocks, Set<String> pressurePlates, Set<String> shulkerBoxes, Set<String> bundles) {
        Map<String, Set<String>> map = new LinkedHashMap<>();
        map.put(BUTTON, buttons);
        map.put(CONTAINER, containers);
        map.put(DOOR, doors);
        map.put(NATURAL, naturalBlocks);
        map.put(PRESSURE_PLATE, pressurePlates);
        map.put(SHULKER_BOX, shulkerBoxes);
        map.put(BUNDLE, bundles);
        return Collections.unmodifiableMap(map);
    }

    /**
     * The armor stand and item frame ids are added as plain strings rather than through the block
     * registry, so container checks by name also accept them.
     */
    private static Set<String> containers() {
        Set<String> out = blockSet(
                Blocks.JUKEBOX,
                Blocks.DISPENSER,
                Blocks.CHEST,
                Blocks.ENDER_CHEST,
                Blocks.FURNACE,
                Blocks.BREWING_STAND,
                Blocks.TRAPPED_CHEST,
                Blocks.HOPPER,
                Blocks.DROPPER,
                Blocks.BARREL,
                Blocks.BLAST_FURNACE,
                Blocks.SMOKER,
                Blocks.LECTERN,
                Blocks.CHISELED_BOOKSHELF,
                Blocks.DECORATED_POT,
                Blocks.CRAFTER);
        addBlockTag(out, BlockTags.SHULKER_BOXES);
        addBlockTag(out, COPPER_CHESTS);
        addBlockTag(out, WOODEN_SHELVES);
        out.add("minecraft:armor_stand");
        out.add("minecraft:item_frame");
        out.add("minecraft:glow_item_frame");
        return immutable(out);
    }

    /**
     * A smaller set used by isDirectContainerBlock, limited to the jukebox, chiseled bookshelf,
     * decorated pot and wooden shelves.
     */
    private static Set<String> directContainerBlocks() {
        Set<String> out = blockSet(Blocks.JUKEBOX, Blocks.CHISELED_BOOKSHELF, Blocks.DECORATED_POT);
        addBlockTag(out, WOODEN_SHELVES);
        return immutable(out);
    }

    /**
     * The union of the fixed blocks and several vanilla tags, plus a bamboo-plantable tag that the
     * platform adapter supplies.
     */
    private static Set<String> naturalBlocks() {
        Set<String> out = blockSet(
                Blocks.SOUL_SAND,
                Blocks.SOUL_SOIL,
                Blocks.VINE,
                Blocks.WEEPING_VINES,
                Blocks.TWISTING_VINES,
                Blocks.CAVE_VINES);
        addBlockTag(out, BlockTags.VALID_SPAWN);
        addBlockTag(out, BlockTags.SAND);
        addBlockTag(out, BlockTags.LOGS);
        addBlockTag(out, BlockTags.LEAVES);
        addBlockTag(out, BlockTags.ICE);
        addBlockTag(out, BlockTags.UNDERWATER_BONEMEALS);
        addBlockTag(out, BlockTags.CORAL_BLOCKS);
        addBlockTag(out, BlockTags.ENDERMAN_HOLDABLE);
        addBlockTag(out, FabricAdapters.get().bambooPlantableBlockTag());
        return immutable(out);
    }

    private static Set<String> blockTag(TagKey<Block> tag) {
        Set<String> out = new LinkedHashSet<>();
        addBlockTag(out, tag);
        return immutable(out);
    }

    private static Set<String> itemTag(TagKey<Item> tag) {
        Set<String> out = new LinkedHashSet<>();
        addItemTag(out, tag);
        return immutable(out);
    }

    /**
     * Returns a mutable set so that callers can add tag members before the final immutable copy.
     */
    private static Set<String> blockSet(Block... blocks) {
        Set<String> out = new LinkedHashSet<>();
        for (Block block : blocks) {
            addBlock(out, block);
        }
        return out;
    }

    private static void addBlockTag(Set<String> target, TagKey<Block> tag) {
        for (Holder<Block> holder : BuiltInRegistries.BLOCK.getTagOrEmpty(tag)) {
            addBlock(target, holder.value());
        }
    }

    private static void addItemTag(Set<String> target, TagKey<Item> tag) {
        for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) {
            addItem(target, holder.value());
        }
    }

    private static void addBlock(Set<String> target, Block block) {
        if (block == null) {
            return;
        }

        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        if (id != null) {
            target.add(id.toString());
        }
    }

    private static void addItem(Set<String> target, Item item) {
        if (item == null) {
            return;
        }

        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        if (id != null) {
            target.add(id.toString());
        }
    }

    /**
     * Copies into a new LinkedHashSet before wrapping, so later edits to the working set cannot
     * leak into the stored group.
     */
    private static Set<String> immutable(Set<String> values) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(values));
    }

    /**
     * Instance fields initialize in textual order. groups must stay last, because moving it above
     * the fields it reads would store null sets.
     */
    private static final class BlockGroups {
        private static final BlockGroups BLOCK_GROUPS = new BlockGroups();

        private final Set<String> buttons = blockTag(BlockTags.BUTTONS);
        private final Set<String> doors = blockTag(BlockTags.DOORS);
        private final Set<String> pressurePlates = blockTag(BlockTags.PRESSURE_PLATES);
        private final Set<String> shulkerBoxes = blockTag(BlockTags.SHULKER_BOXES);
        private final Set<String> bundles = itemTag(BUNDLES);
        private final Set<String> naturalBlocks = naturalBlocks();
        private final Set<String> containers = containers();
        private final Set<String> directContainerBlocks = directContainerBlocks();
        private final Map<String, Set<String>> groups = groups(buttons, containers, doors, naturalBlocks, pressurePlates, shulkerBoxes, bundles);
    }
}
