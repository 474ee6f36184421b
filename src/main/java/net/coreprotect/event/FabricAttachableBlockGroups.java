/*
 * Sorts blocks into fixed groups by how they attach to or rest on neighbouring blocks, plus groups
 * for lightable and vertical blocks, so event code can test a `BlockState` against each group. The
 * static initializer turns explicit block constants, block tags and one id looked up by name into
 * sets of registry id strings such as "minecraft:lever". Every public predicate then maps the
 * state's block to its registry key and checks membership. Group contents are fixed when the class
 * loads, and groups may overlap: rails are in both the top and side groups.
 */
package net.coreprotect.event;

import java.util.Collections;
import java.util.LinkedHashSet;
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

public final class FabricAttachableBlockGroups {

    /**
     * Tag keys built from default-namespace ids, so they resolve to "minecraft:saplings" and
     * "minecraft:lanterns".
     */
    private static final TagKey<Block> SAPLINGS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("saplings"));
    private static final TagKey<Block> LANTERNS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("lanterns"));

    /**
     * Each set holds registry id strings rather than `Block` objects, and is wrapped read-only
     * once the static initializer finishes.
     */
    private static final Set<String> TRACK_ANY;
    private static final Set<String> TRACK_TOP;
    private static final Set<String> TRACK_TOP_BOTTOM;
    private static final Set<String> TRACK_BOTTOM;
    private static final Set<String> TRACK_SIDE;
    private static final Set<String> LIGHTABLES;
    private static final Set<String> VERTICAL;

    static {
        // Groups are built mutable, extended with tag members, then frozen.
        Set<String> trackAny = blockSet(
                Blocks.PISTON_HEAD,
                Blocks.LEVER,
                Blocks.BELL,
                Blocks.SMALL_AMETHYST_BUD,
                Blocks.MEDIUM_AMETHYST_BUD,
                Blocks.LARGE_AMETHYST_BUD,
                Blocks.AMETHYST_CLUSTER,
                Blocks.GLOW_LICHEN);
        // Tags are read from the registry only once, here at class init; a tag that resolves to
        // nothing at that moment adds nothing, and later tag changes are never reflected.
        addBlockTag(trackAny, BlockTags.BUTTONS);
        TRACK_ANY = immutable(trackAny);

        Set<String> trackTop = blockSet(
                Blocks.TORCH,
                Blocks.REDSTONE_TORCH,
                Blocks.BAMBOO,
                Blocks.BAMBOO_SAPLING,
                Blocks.SCAFFOLDING,
                Blocks.FERN,
                Blocks.SHORT_GRASS,
                Blocks.DEAD_BUSH,
                Blocks.DANDELION,
                Blocks.POPPY,
                Blocks.BLUE_ORCHID,
                Blocks.ALLIUM,
                Blocks.AZURE_BLUET,
                Blocks.RED_TULIP,
                Blocks.ORANGE_TULIP,
                Blocks.WHITE_TULIP,
                Blocks.PINK_TULIP,
                Blocks.OXEYE_DAISY,
                Blocks.CORNFLOWER,
                Blocks.LILY_OF_THE_VALLEY,
                Blocks.WITHER_ROSE,
                Blocks.SWEET_BERRY_BUSH,
                Blocks.BROWN_MUSHROOM,
                Blocks.RED_MUSHROOM,
                Blocks.REDSTONE_WIRE,
                Blocks.WHEAT,
                Blocks.SNOW,
                Blocks.CACTUS,
                Blocks.SUGAR_CANE,
                Blocks.REPEATER,
                Blocks.PUMPKIN_STEM,
                Blocks.MELON_STEM,
                Blocks.CARROTS,
                Blocks.POTATOES,
                Blocks.COMPARATOR,
                Blocks.SUNFLOWER,
                Blocks.LILAC,
                Blocks.TALL_GRASS,
                Blocks.LARGE_FERN,
                Blocks.ROSE_BUSH,
                Blocks.PEONY,
                Blocks.NETHER_WART,
                Blocks.CHORUS_PLANT,
                Blocks.CHORUS_FLOWER,
                Blocks.KELP,
                Blocks.SOUL_TORCH,
                Blocks.TWISTING_VINES,
                Blocks.CRIMSON_FUNGUS,
                Blocks.WARPED_FUNGUS,
                Blocks.CRIMSON_ROOTS,
                Blocks.WARPED_ROOTS,
                Blocks.NETHER_SPROUTS,
                Blocks.AZALEA,
                Blocks.FLOWERING_AZALEA,
                Blocks.SMALL_DRIPLEAF,
                Blocks.BIG_DRIPLEAF,
                Blocks.MANGROVE_PROPAGULE);
        // Tag members that are already listed above collapse into one entry, because the target is
        // a set.
        addBlockTag(trackTop, SAPLINGS);
        addBlockTag(trackTop, BlockTags.FLOWERS);
        addBlockTag(trackTop, BlockTags.SIGNS);
        addBlockTag(trackTop, BlockTags.BANNERS);
        addBlockTag(trackTop, BlockTags.DOORS);
        addBlockTag(trackTop, BlockTags.PRESSURE_PLATES);
        addBlockTag(trackTop, BlockTags.RAILS);
        addBlockTag(trackTop, BlockTags.WOOL_CARPETS);
        TRACK_TOP = immutable(trackTop);

        Set<String> trackTopBottom = blockSet(
                Blocks.POINTED_DRIPSTONE,
                Blocks.BIG_DRIPLEAF_STEM);
        // Added only if the registry knows this id; otherwise the group silently stays without it.
        addBlockId(trackTopBottom, "sulfur_spike");
        addBlockTag(trackTopBottom, LANTERNS);
        TRACK_TOP_BOTTOM = immutable(trackTopBottom);

        Set<String> trackBottom = blockSet(
                Blocks.WEEPING_VINES,
                Blocks.CAVE_VINES,
                Blocks.CAVE_VINES_PLANT,
                Blocks.HANGING_ROOTS);
        addBlockTag(trackBottom, BlockTags.CEILING_HANGING_SIGNS);
        TRACK_BOTTOM = immutable(trackBottom);

        Set<String> trackSide = blockSet(
                Blocks.WALL_TORCH,
                Blocks.REDSTONE_WALL_TORCH,
                Blocks.LADDER,
                Blocks.VINE,
                Blocks.COCOA,
                Blocks.TRIPWIRE_HOOK,
                Blocks.SOUL_WALL_TORCH);
        addBlockTag(trackSide, BlockTags.WALL_SIGNS);
        addBlockTag(trackSide, BlockTags.BEDS);
        // Rails are added to both the top and side groups, so a rail state answers true to
        // `tracksTop` and `tracksSide`.
        addBlockTag(trackSide, BlockTags.RAILS);
        TRACK_SIDE = immutable(trackSide);

        Set<String> lightables = blockSet(
                Blocks.CAMPFIRE,
                Blocks.SOUL_CAMPFIRE);
        addBlockTag(lightables, BlockTags.CANDLES);
        addBlockTag(lightables, BlockTags.CANDLE_CAKES);
        LIGHTABLES = immutable(lightables);

        // The big dripleaf stem is also in the top-bottom group, so these checks are not mutually
        // exclusive.
        VERTICAL = immutable(blockSet(Blocks.BIG_DRIPLEAF_STEM));
    }

    private FabricAttachableBlockGroups() {
    }

    /**
     * Each predicate returns false for null or air states before any lookup.
     */
    public static boolean tracksAny(BlockState state) {
        return contains(TRACK_ANY, state);
    }

    public static boolean tracksTop(BlockState state) {
        return contains(TRACK_TOP, state);
    }

    public static boolean tracksTopBottom(BlockState state) {
        return contains(TRACK_TOP_BOTTOM, state);
    }

    public static boolean tracksBottom(BlockState state) {
        return contains(TRACK_BOTTOM, state);
    }

    public static boolean tracksSide(BlockState state) {
        return contains(TRACK_SIDE, state);
    }

    public static boolean isLightable(BlockState state) {
        return contains(LIGHTABLES, state);
    }

    public static boolean isVertical(BlockState state) {
        return contains(VERTICAL, state);
    }

    /**
     * Unlike `tracksAny`, this reads the live button tag on each call instead of the snapshot
     * taken at class load, and it ignores the other members of the any group.
     */
    public static boolean isButtonOrLever(BlockState state) {
        if (state == null) {
            return false;
        }
        return state.is(BlockTags.BUTTONS) || state.is(Blocks.LEVER);
    }

    /**
     * Compares by the string form of the registry key, for example "minecraft:torch", so it has to
     * match the format that `addBlock` and `addBlockId` store.
     */
    private static boolean contains(Set<String> group, BlockState state) {
        if (state == null || state.isAir()) {
            return false;
        }
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id != null && group.contains(id.toString());
    }

    /**
     * Insertion order is kept, so iteration follows the order of the arguments, followed by tag
     * members.
     */
    private static Set<String> blockSet(Block... blocks) {
        Set<String> out = new LinkedHashSet<>();
        for (Block block : blocks) {
            addBlock(out, block);
        }
        return out;
    }

    /**
     * `getTagOrEmpty` yields no holders for an unbound tag, so a missing tag is never an error
     * here.
     */
    private static void addBlockTag(Set<String> target, TagKey<Block> tag) {
        for (Holder<Block> holder : BuiltInRegistries.BLOCK.getTagOrEmpty(tag)) {
            addBlock(target, holder.value());
        }
    }

    private static void addBlockId(Set<String> target, String key) {
        Identifier id = Identifier.withDefaultNamespace(key);
        if (BuiltInRegistries.BLOCK.containsKey(id)) {
            target.add(id.toString());
        }
    }

    /**
     * Null blocks and blocks with no registry key are skipped rather than stored.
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

    /**
     * Copies first, so the frozen group no longer shares the mutable builder set.
     */
    private static Set<String> immutable(Set<String> values) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(values));
    }
}
