/*
 * Builds three fixed sets of namespaced block ids once, at class load, from vanilla block tags and
 * individual blocks. The first is a broad set of interactable blocks such as doors, containers,
 * workstations and redstone controls. The second holds only doors. The third is a narrower set of
 * doors, buttons, trapdoors, fence gates and the lever. Lookups normalize the type string and
 * retry with and without a namespace, so "Oak Door", "oak_door" and "minecraft:oak_door" all
 * resolve to the same door entry. The block-state queries reject air before checking a set.
 */
package net.coreprotect.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FabricInteractBlocks {

    /**
     * Tags named by id and resolved through the block registry; a tag with no bound members
     * contributes nothing.
     */
    private static final TagKey<Block> COPPER_CHESTS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("copper_chests"));
    private static final TagKey<Block> WOODEN_SHELVES = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("wooden_shelves"));

    /**
     * All three sets hold strings such as "minecraft:chest" and are read-only once the static
     * block finishes.
     */
    private static final Set<String> INTERACT_BLOCKS;
    private static final Set<String> DOOR_BLOCKS;
    private static final Set<String> SAFE_INTERACT_BLOCKS;

    static {
        // LinkedHashSet keeps insertion order and silently drops ids added more than once, since a
        // block can belong to several of the tags added below.
        Set<String> interact = new LinkedHashSet<>();
        Set<String> doors = new LinkedHashSet<>();
        Set<String> safe = new LinkedHashSet<>();

        // Tag contents are copied when the class initializes; later changes to tag membership do
        // not reach these sets.
        addBlockTag(doors, BlockTags.WOODEN_DOORS);
        addBlockTag(doors, BlockTags.DOORS);

        addBlockTag(interact, BlockTags.WOODEN_DOORS);
        addBlockTag(interact, BlockTags.DOORS);
        addBlockTag(interact, BlockTags.WOODEN_BUTTONS);
        addBlockTag(interact, BlockTags.BUTTONS);
        addBlockTag(interact, BlockTags.WOODEN_TRAPDOORS);
        addBlockTag(interact, BlockTags.TRAPDOORS);
        addBlockTag(interact, BlockTags.FENCE_GATES);
        addBlockTag(interact, BlockTags.PRESSURE_PLATES);
        addBlockTag(interact, BlockTags.SHULKER_BOXES);
        addBlockTag(interact, COPPER_CHESTS);
        addBlockTag(interact, WOODEN_SHELVES);

        addBlock(interact, Blocks.DISPENSER);
        addBlock(interact, Blocks.NOTE_BLOCK);
        addBlock(interact, Blocks.CHEST);
        addBlock(interact, Blocks.FURNACE);
        addBlock(interact, Blocks.LEVER);
        addBlock(interact, Blocks.REPEATER);
        addBlock(interact, Blocks.BREWING_STAND);
        addBlock(interact, Blocks.ANVIL);
        addBlock(interact, Blocks.CHIPPED_ANVIL);
        addBlock(interact, Blocks.DAMAGED_ANVIL);
        addBlock(interact, Blocks.ENDER_CHEST);
        addBlock(interact, Blocks.TRAPPED_CHEST);
        addBlock(interact, Blocks.COMPARATOR);
        addBlock(interact, Blocks.HOPPER);
        addBlock(interact, Blocks.DROPPER);
        addBlock(interact, Blocks.BARREL);
        addBlock(interact, Blocks.BLAST_FURNACE);
        addBlock(interact, Blocks.GRINDSTONE);
        addBlock(interact, Blocks.LOOM);
        addBlock(interact, Blocks.SMOKER);
        addBlock(interact, Blocks.CRAFTING_TABLE);
        addBlock(interact, Blocks.CARTOGRAPHY_TABLE);
        addBlock(interact, Blocks.ENCHANTING_TABLE);
        addBlock(interact, Blocks.SMITHING_TABLE);
        addBlock(interact, Blocks.STONECUTTER);
        addBlock(interact, Blocks.JUKEBOX);
        addBlock(interact, Blocks.LECTERN);
        addBlock(interact, Blocks.CHISELED_BOOKSHELF);
        addBlock(interact, Blocks.DECORATED_POT);
        addBlock(interact, Blocks.CAKE);
        addBlock(interact, Blocks.DRAGON_EGG);

        addBlockTag(safe, BlockTags.WOODEN_DOORS);
        addBlockTag(safe, BlockTags.DOORS);
        addBlockTag(safe, BlockTags.WOODEN_BUTTONS);
        addBlockTag(safe, BlockTags.BUTTONS);
        addBlockTag(safe, BlockTags.WOODEN_TRAPDOORS);
        addBlockTag(safe, BlockTags.TRAPDOORS);
        addBlockTag(safe, BlockTags.FENCE_GATES);
        addBlock(safe, Blocks.LEVER);

        // The iron trapdoor arrives through the TRAPDOORS tag and is removed from both sets
        // afterwards, so this step must stay after every addBlockTag call. Without it, the iron
        // trapdoor would count as interactable and as a safe interaction.
        removeBlock(interact, Blocks.IRON_TRAPDOOR);
        removeBlock(safe, Blocks.IRON_TRAPDOOR);

        // The sets are wrapped as read-only views; the local sets are not used after this point.
        INTERACT_BLOCKS = Collections.unmodifiableSet(interact);
        DOOR_BLOCKS = Collections.unmodifiableSet(doors);
        SAFE_INTERACT_BLOCKS = Collections.unmodifiableSet(safe);
    }

    private FabricInteractBlocks() {
    }

    public static boolean isInteractBlock(BlockState state) {
        // Air is excluded first, then the state's registry id is matched through contains.
        return state != null && !state.isAir() && contains(INTERACT_BLOCKS, blockId(state.getBlock()));
    }

    public static boolean isSafeInteractBlock(BlockState state) {
        return state != null && !state.isAir() && contains(SAFE_INTERACT_BLOCKS, blockId(state.getBlock()));
    }

    /**
     * Takes a type string rather than a state; a null type becomes "" and does not match.
     */
    public static boolean isDoor(String type) {
        return contains(DOOR_BLOCKS, type);
    }

    /**
     * Tries three spellings in turn: the normalized name as given, then with "minecraft:" added if
     * it has no namespace, then with the namespace stripped. For example, "minecraft:lever"
     * matches directly, while "Lever" becomes "lever" and then "minecraft:lever".
     */
    private static boolean contains(Set<String> group, String type) {
        String normalized = normalizeType(type);
        if (group.contains(normalized)) {
            return true;
        }
        if (!normalized.contains(":")) {
            return group.contains("minecraft:" + normalized);
        }
        int colon = normalized.indexOf(':');
        // The bounds check keeps a trailing colon, as in "minecraft:", from turning into an
        // empty-string lookup.
        return colon >= 0 && colon + 1 < normalized.length() && group.contains(normalized.substring(colon + 1));
    }

    private static String normalizeType(String type) {
        // Null becomes empty; the text is trimmed, lowercased, and spaces become underscores, so "
        // Oak Door " becomes "oak_door".
        return Objects.requireNonNullElse(type, "").trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    private static String blockId(Block block) {
        if (block == null) {
            return "";
        }
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return id == null ? "" : id.toString();
    }

    /**
     * Null blocks and blocks without a registry id are skipped, so such entries are simply absent
     * from the set.
     */
    private static void addBlock(Set<String> target, Block block) {
        if (block == null) {
            return;
        }
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        if (id != null) {
            target.add(id.toString());
        }
    }

    private static void removeBlock(Set<String> target, Block block) {
        if (block == null) {
            return;
        }
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        if (id != null) {
            target.remove(id.toString());
        }
    }

    private static void addBlockTag(Set<String> target, TagKey<Block> tag) {
        // getTagOrEmpty yields no holders for an unknown or unbound tag, so nothing is added in
        // that case.
        for (Holder<Block> holder : BuiltInRegistries.BLOCK.getTagOrEmpty(tag)) {
            addBlock(target, holder.value());
        }
    }
}
