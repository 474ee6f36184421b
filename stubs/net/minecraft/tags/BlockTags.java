// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.tags;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Block tag names. Members live in BuiltInRegistries.BLOCK: register a block with its most specific tags,
 * {@code BuiltInRegistries.BLOCK.register("oak_door", block, BlockTags.WOODEN_DOORS)}; the parent tags set up below
 * (e.g. DOORS includes WOODEN_DOORS) then contain it too.
 */
public final class BlockTags {
    public static final TagKey<Block> BANNERS = create("banners");
    public static final TagKey<Block> BEDS = create("beds");
    public static final TagKey<Block> BUTTONS = create("buttons");
    public static final TagKey<Block> WOODEN_BUTTONS = create("wooden_buttons");
    public static final TagKey<Block> STONE_BUTTONS = create("stone_buttons");
    public static final TagKey<Block> CANDLES = create("candles");
    public static final TagKey<Block> CANDLE_CAKES = create("candle_cakes");
    public static final TagKey<Block> CEILING_HANGING_SIGNS = create("ceiling_hanging_signs");
    public static final TagKey<Block> WALL_HANGING_SIGNS = create("wall_hanging_signs");
    public static final TagKey<Block> CORAL_BLOCKS = create("coral_blocks");
    public static final TagKey<Block> DOORS = create("doors");
    public static final TagKey<Block> WOODEN_DOORS = create("wooden_doors");
    public static final TagKey<Block> ENDERMAN_HOLDABLE = create("enderman_holdable");
    public static final TagKey<Block> FENCE_GATES = create("fence_gates");
    public static final TagKey<Block> FLOWERS = create("flowers");
    public static final TagKey<Block> SMALL_FLOWERS = create("small_flowers");
    public static final TagKey<Block> ICE = create("ice");
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> PRESSURE_PLATES = create("pressure_plates");
    public static final TagKey<Block> WOODEN_PRESSURE_PLATES = create("wooden_pressure_plates");
    public static final TagKey<Block> STONE_PRESSURE_PLATES = create("stone_pressure_plates");
    public static final TagKey<Block> RAILS = create("rails");
    public static final TagKey<Block> SAND = create("sand");
    public static final TagKey<Block> SAPLINGS = create("saplings");
    public static final TagKey<Block> SHULKER_BOXES = create("shulker_boxes");
    public static final TagKey<Block> SIGNS = create("signs");
    public static final TagKey<Block> STANDING_SIGNS = create("standing_signs");
    public static final TagKey<Block> WALL_SIGNS = create("wall_signs");
    public static final TagKey<Block> SUPPORTS_BAMBOO = create("supports_bamboo");
    public static final TagKey<Block> TRAPDOORS = create("trapdoors");
    public static final TagKey<Block> WOODEN_TRAPDOORS = create("wooden_trapdoors");
    public static final TagKey<Block> UNDERWATER_BONEMEALS = create("underwater_bonemeals");
    public static final TagKey<Block> VALID_SPAWN = create("valid_spawn");
    public static final TagKey<Block> WOOL_CARPETS = create("wool_carpets");

    static {
        // Membership is set here in code, while the game loads block tags, and which tags include
        // which, from data-pack tag files when data loads. Only these nine links exist, so a block
        // registered with, say, WALL_HANGING_SIGNS joins no other tag.
        BuiltInRegistries.BLOCK.includeTag(BUTTONS, WOODEN_BUTTONS);
        BuiltInRegistries.BLOCK.includeTag(BUTTONS, STONE_BUTTONS);
        BuiltInRegistries.BLOCK.includeTag(DOORS, WOODEN_DOORS);
        BuiltInRegistries.BLOCK.includeTag(TRAPDOORS, WOODEN_TRAPDOORS);
        BuiltInRegistries.BLOCK.includeTag(PRESSURE_PLATES, WOODEN_PRESSURE_PLATES);
        BuiltInRegistries.BLOCK.includeTag(PRESSURE_PLATES, STONE_PRESSURE_PLATES);
        BuiltInRegistries.BLOCK.includeTag(SIGNS, STANDING_SIGNS);
        BuiltInRegistries.BLOCK.includeTag(SIGNS, WALL_SIGNS);
        BuiltInRegistries.BLOCK.includeTag(FLOWERS, SMALL_FLOWERS);
    }

    private BlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
    }
}
