// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.block;

import static net.minecraft.world.level.block.state.properties.BlockStateProperties.AGE_15;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.AGE_25;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.AGE_3;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.AGE_7;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.ATTACHED;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.ATTACH_FACE;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.CANDLES;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.DOUBLE_BLOCK_HALF;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.EAST;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.FACING;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.LAYERS;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.NORTH;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.OPEN;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.POWER;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.POWERED;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.ROTATION_16;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.SHORT;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.SOUTH;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.UP;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.VERTICAL_DIRECTION;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.WATERLOGGED;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.WEST;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block.Kind;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.material.Fluids;

/**
 * Every block the mod names, registered in BuiltInRegistries.BLOCK as minecraft:<lower name> with its tags and the
 * properties the mod reads. Only registers (no lookups) while initialising.
 */
public final class Blocks {
    /** Custom tags the mod creates by name. */
    public static final TagKey<Block> WOODEN_SHELVES = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("wooden_shelves"));

    // Air and terrain
    public static final Block AIR = register("air", new Block(Kind.AIR));
    public static final Block CAVE_AIR = register("cave_air", new Block(Kind.AIR));
    public static final Block VOID_AIR = register("void_air", new Block(Kind.AIR));
    public static final Block STONE = register("stone", new Block());
    /**
     * Grass block here has no snowy property, unlike the game, where grass block and podzol carry
     * snowy.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(),
            BlockTags.VALID_SPAWN, BlockTags.ENDERMAN_HOLDABLE, BlockTags.SUPPORTS_BAMBOO);
    public static final Block DIRT = register("dirt", new Block(), BlockTags.ENDERMAN_HOLDABLE, BlockTags.SUPPORTS_BAMBOO);
    public static final Block PODZOL = register("podzol", new Block(), BlockTags.VALID_SPAWN, BlockTags.SUPPORTS_BAMBOO);
    public static final Block FARMLAND = register("farmland", new Block(Kind.PARTIAL));
    public static final Block COBBLESTONE = register("cobblestone", new Block());
    public static final Block BEDROCK = register("bedrock", new Block());
    public static final Block OBSIDIAN = register("obsidian", new Block());
    public static final Block OAK_PLANKS = register("oak_planks", new Block());
    /**
     * The log has no axis property here, unlike the game, where logs carry axis (x, y or z).
     */
    public static final Block OAK_LOG = register("oak_log", new Block(), BlockTags.LOGS);
    /**
     * Leaves carry only waterlogged here; in the game they also carry distance and persistent.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Kind.PARTIAL, WATERLOGGED), BlockTags.LEAVES);
    public static final Block GLASS = register("glass", new Block(Kind.PARTIAL));
    public static final Block WHITE_WOOL = register("white_wool", new Block());
    public static final Block WHITE_CARPET = register("white_carpet", new Block(Kind.PARTIAL), BlockTags.WOOL_CARPETS);
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block());
    public static final Block WHITE_CONCRETE_POWDER = register("white_concrete_powder", new ConcretePowderBlock());
    public static final Block SAND = register("sand", new FallingBlock(),
            BlockTags.SAND, BlockTags.ENDERMAN_HOLDABLE, BlockTags.SUPPORTS_BAMBOO);
    public static final Block RED_SAND = register("red_sand", new FallingBlock(),
            BlockTags.SAND, BlockTags.ENDERMAN_HOLDABLE, BlockTags.SUPPORTS_BAMBOO);
    public static final Block GRAVEL = register("gravel", new FallingBlock(), BlockTags.ENDERMAN_HOLDABLE, BlockTags.SUPPORTS_BAMBOO);
    public static final Block SUSPICIOUS_SAND = register("suspicious_sand", new BrushableBlock(), BlockTags.SAND);
    public static final Block SUSPICIOUS_GRAVEL = register("suspicious_gravel", new BrushableBlock());
    public static final Block SOUL_SAND = register("soul_sand", new Block());
    public static final Block SOUL_SOIL = register("soul_soil", new Block());
    public static final Block MAGMA_BLOCK = register("magma_block", new Block());
    public static final Block ICE = register("ice", new Block(Kind.PARTIAL), BlockTags.ICE);
    public static final Block PACKED_ICE = register("packed_ice", new Block(), BlockTags.ICE);
    public static final Block SNOW = register("snow", new Block(Kind.PLANT, LAYERS));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Kind.PARTIAL));
    public static final Block TUBE_CORAL_BLOCK = register("tube_coral_block", new Block(), BlockTags.CORAL_BLOCKS);
    public static final Block SEAGRASS = register("seagrass", new Block(Kind.PLANT), BlockTags.UNDERWATER_BONEMEALS);
    public static final Block TNT = register("tnt", new Block(), BlockTags.ENDERMAN_HOLDABLE);

    // Liquids
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA));
    public static final Block LAVA_CAULDRON = register("lava_cauldron", new Block(Kind.PARTIAL));

    // Plants
    public static final Block SHORT_GRASS = register("short_grass", new Block(Kind.PLANT));
    public static final Block FERN = register("fern", new Block(Kind.PLANT));
    public static final Block DEAD_BUSH = register("dead_bush", new Block(Kind.PLANT));
    public static final Block DANDELION = flower("dandelion");
    public static final Block POPPY = flower("poppy");
    public static final Block BLUE_ORCHID = flower("blue_orchid");
    public static final Block ALLIUM = flower("allium");
    public static final Block AZURE_BLUET = flower("azure_bluet");
    public static final Block RED_TULIP = flower("red_tulip");
    public static final Block ORANGE_TULIP = flower("orange_tulip");
    public static final Block WHITE_TULIP = flower("white_tulip");
    public static final Block PINK_TULIP = flower("pink_tulip");
    public static final Block OXEYE_DAISY = flower("oxeye_daisy");
    public static final Block CORNFLOWER = flower("cornflower");
    public static final Block LILY_OF_THE_VALLEY = flower("lily_of_the_valley");
    public static final Block WITHER_ROSE = flower("wither_rose");
    public static final Block SUNFLOWER = register("sunflower", new Block(Kind.PLANT, DOUBLE_BLOCK_HALF), BlockTags.FLOWERS);
    public static final Block LILAC = register("lilac", new Block(Kind.PLANT, DOUBLE_BLOCK_HALF), BlockTags.FLOWERS);
    public static final Block ROSE_BUSH = register("rose_bush", new Block(Kind.PLANT, DOUBLE_BLOCK_HALF), BlockTags.FLOWERS);
    public static final Block PEONY = register("peony", new Block(Kind.PLANT, DOUBLE_BLOCK_HALF), BlockTags.FLOWERS);
    public static final Block TALL_GRASS = register("tall_grass", new Block(Kind.PLANT, DOUBLE_BLOCK_HALF));
    public static final Block LARGE_FERN = register("large_fern", new Block(Kind.PLANT, DOUBLE_BLOCK_HALF));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Block(Kind.PLANT, AGE_3));
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", new MushroomBlock(), BlockTags.ENDERMAN_HOLDABLE);
    public static final Block RED_MUSHROOM = register("red_mushroom", new MushroomBlock(), BlockTags.ENDERMAN_HOLDABLE);
    public static final Block WHEAT = register("wheat", new Block(Kind.PLANT, AGE_7));
    public static final Block CARROTS = register("carrots", new Block(Kind.PLANT, AGE_7));
    public static final Block POTATOES = register("potatoes", new Block(Kind.PLANT, AGE_7));
    public static final Block PUMPKIN_STEM = register("pumpkin_stem", new Block(Kind.PLANT, AGE_7));
    public static final Block MELON_STEM = register("melon_stem", new Block(Kind.PLANT, AGE_7));
    public static final Block NETHER_WART = register("nether_wart", new Block(Kind.PLANT, AGE_3));
    public static final Block SUGAR_CANE = register("sugar_cane", new Block(Kind.PLANT, AGE_15));
    public static final Block CACTUS = register("cactus", new Block(Kind.PARTIAL, AGE_15), BlockTags.ENDERMAN_HOLDABLE);
    public static final Block KELP = register("kelp", new Block(Kind.PLANT, AGE_25));
    /**
     * Bamboo is a plain Block here, not a BambooStalkBlock as in the game, so an instanceof
     * BambooStalkBlock check on it is false; it also lacks the game's age, leaves and stage
     * properties.
     */
    public static final Block BAMBOO = register("bamboo", new Block(Kind.PARTIAL), BlockTags.SUPPORTS_BAMBOO);
    public static final Block BAMBOO_SAPLING = register("bamboo_sapling", new Block(Kind.PLANT), BlockTags.SUPPORTS_BAMBOO);
    public static final Block OAK_SAPLING = register("oak_sapling", new SaplingBlock(), BlockTags.SAPLINGS);
    public static final Block MANGROVE_PROPAGULE = register("mangrove_propagule", new SaplingBlock(), BlockTags.SAPLINGS);
    public static final Block AZALEA = register("azalea", new Block(Kind.PARTIAL));
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", new Block(Kind.PARTIAL), BlockTags.FLOWERS);
    public static final Block CRIMSON_FUNGUS = register("crimson_fungus", new Block(Kind.PLANT));
    public static final Block WARPED_FUNGUS = register("warped_fungus", new Block(Kind.PLANT));
    public static final Block CRIMSON_ROOTS = register("crimson_roots", new Block(Kind.PLANT));
    public static final Block WARPED_ROOTS = register("warped_roots", new Block(Kind.PLANT));
    public static final Block NETHER_SPROUTS = register("nether_sprouts", new Block(Kind.PLANT));
    public static final Block SMALL_DRIPLEAF = register("small_dripleaf",
            new Block(Kind.PLANT, DOUBLE_BLOCK_HALF, HORIZONTAL_FACING, WATERLOGGED));
    public static final Block BIG_DRIPLEAF = register("big_dripleaf", new Block(Kind.PARTIAL, HORIZONTAL_FACING, WATERLOGGED));
    public static final Block BIG_DRIPLEAF_STEM = register("big_dripleaf_stem", new Block(Kind.PLANT, HORIZONTAL_FACING, WATERLOGGED));
    public static final Block CHORUS_PLANT = register("chorus_plant", new Block(Kind.PARTIAL));
    public static final Block CHORUS_FLOWER = register("chorus_flower", new Block(Kind.PARTIAL));
    public static final Block COCOA = register("cocoa", new Block(Kind.PARTIAL, HORIZONTAL_FACING));
    public static final Block VINE = register("vine", new Block(Kind.PLANT, UP, NORTH, EAST, SOUTH, WEST));
    public static final Block WEEPING_VINES = register("weeping_vines", new Block(Kind.PLANT, AGE_25));
    public static final Block TWISTING_VINES = register("twisting_vines", new Block(Kind.PLANT, AGE_25));
    /**
     * Cave vines and cave vines plant lack the berries property they have in the game.
     */
    public static final Block CAVE_VINES = register("cave_vines", new Block(Kind.PLANT, AGE_25));
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", new Block(Kind.PLANT));
    public static final Block HANGING_ROOTS = register("hanging_roots", new Block(Kind.PLANT, WATERLOGGED));
    public static final Block GLOW_LICHEN = register("glow_lichen", new MultifaceBlock());
    /**
     * Pointed dripstone lacks the thickness property it has in the game.
     */
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", new Block(Kind.PARTIAL, VERTICAL_DIRECTION, WATERLOGGED));
    public static final Block SMALL_AMETHYST_BUD = register("small_amethyst_bud", facingUp(new Block(Kind.PARTIAL, FACING, WATERLOGGED)));
    public static final Block MEDIUM_AMETHYST_BUD = register("medium_amethyst_bud", facingUp(new Block(Kind.PARTIAL, FACING, WATERLOGGED)));
    public static final Block LARGE_AMETHYST_BUD = register("large_amethyst_bud", facingUp(new Block(Kind.PARTIAL, FACING, WATERLOGGED)));
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", facingUp(new Block(Kind.PARTIAL, FACING, WATERLOGGED)));
    public static final Block SCULK = register("sculk", new Block());

    // Fire
    public static final Block FIRE = register("fire", new FireBlock());
    public static final Block SOUL_FIRE = register("soul_fire", new Block(Kind.PLANT));
    public static final Block NETHER_PORTAL = register("nether_portal", new Block(Kind.PLANT));

    // Redstone and attachables
    public static final Block REDSTONE_WIRE = register("redstone_wire", new Block(Kind.PLANT, POWER));
    /**
     * The repeater lacks the game's delay and locked properties.
     */
    public static final Block REPEATER = register("repeater", new Block(Kind.PARTIAL, HORIZONTAL_FACING, POWERED));
    /**
     * The comparator lacks the game's mode property.
     */
    public static final Block COMPARATOR = register("comparator", new Block(Kind.PARTIAL, HORIZONTAL_FACING, POWERED));
    public static final Block TORCH = register("torch", new Block(Kind.PLANT));
    public static final Block WALL_TORCH = register("wall_torch", new Block(Kind.PLANT, HORIZONTAL_FACING));
    public static final Block SOUL_TORCH = register("soul_torch", new Block(Kind.PLANT));
    public static final Block SOUL_WALL_TORCH = register("soul_wall_torch", new Block(Kind.PLANT, HORIZONTAL_FACING));
    public static final Block REDSTONE_TORCH = register("redstone_torch", lit(new Block(Kind.PLANT, LIT)));
    public static final Block REDSTONE_WALL_TORCH = register("redstone_wall_torch", lit(new Block(Kind.PLANT, HORIZONTAL_FACING, LIT)));
    public static final Block LEVER = register("lever", new Block(Kind.PLANT, ATTACH_FACE, HORIZONTAL_FACING, POWERED));
    public static final Block STONE_BUTTON = register("stone_button",
            new Block(Kind.PLANT, ATTACH_FACE, HORIZONTAL_FACING, POWERED), BlockTags.STONE_BUTTONS);
    public static final Block OAK_BUTTON = register("oak_button",
            new Block(Kind.PLANT, ATTACH_FACE, HORIZONTAL_FACING, POWERED), BlockTags.WOODEN_BUTTONS);
    public static final Block STONE_PRESSURE_PLATE = register("stone_pressure_plate",
            new Block(Kind.PLANT, POWERED), BlockTags.STONE_PRESSURE_PLATES);
    public static final Block OAK_PRESSURE_PLATE = register("oak_pressure_plate",
            new Block(Kind.PLANT, POWERED), BlockTags.WOODEN_PRESSURE_PLATES);
    public static final Block TRIPWIRE_HOOK = register("tripwire_hook", new Block(Kind.PLANT, HORIZONTAL_FACING, ATTACHED, POWERED));
    public static final Block LADDER = register("ladder", new Block(Kind.PARTIAL, HORIZONTAL_FACING, WATERLOGGED));
    /**
     * The note block carries only powered here; in the game it also has instrument and note.
     */
    public static final Block NOTE_BLOCK = register("note_block", new Block(Kind.SOLID, POWERED));
    public static final Block RAIL = register("rail", new RailBlock(), BlockTags.RAILS);
    public static final Block PISTON = register("piston", new PistonBaseBlock(false));
    public static final Block STICKY_PISTON = register("sticky_piston", new PistonBaseBlock(true));
    /**
     * The piston head lacks the game's type property (normal or sticky).
     */
    public static final Block PISTON_HEAD = register("piston_head", new Block(Kind.PARTIAL, FACING, SHORT));

    // Doors, signs, beds, banners
    public static final Block OAK_DOOR = register("oak_door",
            new Block(Kind.PARTIAL, HORIZONTAL_FACING, DOUBLE_BLOCK_HALF, OPEN, POWERED), BlockTags.WOODEN_DOORS);
    /**
     * Doors here are plain Blocks without a hinge property, unlike the game's door blocks, which
     * carry hinge.
     */
    public static final Block IRON_DOOR = register("iron_door",
            new Block(Kind.PARTIAL, HORIZONTAL_FACING, DOUBLE_BLOCK_HALF, OPEN, POWERED), BlockTags.DOORS);
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock(), BlockTags.WOODEN_TRAPDOORS);
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor", new TrapDoorBlock(), BlockTags.TRAPDOORS);
    /**
     * The fence gate lacks the game's in_wall property.
     */
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate",
            new Block(Kind.PARTIAL, HORIZONTAL_FACING, OPEN, POWERED), BlockTags.FENCE_GATES);
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock());
    public static final Block OAK_SIGN = register("oak_sign", new SignBlock(ROTATION_16, WATERLOGGED), BlockTags.STANDING_SIGNS);
    public static final Block OAK_WALL_SIGN = register("oak_wall_sign", new SignBlock(HORIZONTAL_FACING, WATERLOGGED), BlockTags.WALL_SIGNS);
    public static final Block OAK_HANGING_SIGN = register("oak_hanging_sign",
            new SignBlock(ROTATION_16, ATTACHED, WATERLOGGED), BlockTags.CEILING_HANGING_SIGNS);
    public static final Block RED_BED = register("red_bed", new BedBlock(), BlockTags.BEDS);
    public static final Block WHITE_BED = register("white_bed", new BedBlock(), BlockTags.BEDS);
    public static final Block WHITE_BANNER = register("white_banner", new Block(Kind.PLANT, ROTATION_16), BlockTags.BANNERS);
    public static final Block WHITE_WALL_BANNER = register("white_wall_banner", new Block(Kind.PLANT, HORIZONTAL_FACING), BlockTags.BANNERS);

    // Containers and block entities
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block TRAPPED_CHEST = register("trapped_chest", new ChestBlock());
    public static final Block ENDER_CHEST = register("ender_chest", new Block(Kind.PARTIAL, HORIZONTAL_FACING, WATERLOGGED));
    public static final Block BARREL = register("barrel", new BarrelBlock());
    public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock(), BlockTags.SHULKER_BOXES);
    public static final Block HOPPER = register("hopper", new HopperBlock());
    public static final Block FURNACE = register("furnace", new FurnaceBlock());
    public static final Block BLAST_FURNACE = register("blast_furnace", new FurnaceBlock());
    public static final Block SMOKER = register("smoker", new FurnaceBlock());
    public static final Block DISPENSER = register("dispenser", new DispenserBlock());
    public static final Block DROPPER = register("dropper", new DropperBlock());
    public static final Block CRAFTER = register("crafter", new CrafterBlock());
    public static final Block BREWING_STAND = register("brewing_stand", new Block(Kind.PARTIAL));
    public static final Block JUKEBOX = register("jukebox", new Block());
    public static final Block LECTERN = register("lectern", new LecternBlock());
    /**
     * The chiseled bookshelf lacks the six slot-occupied properties it has in the game.
     */
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf", new Block(Kind.SOLID, HORIZONTAL_FACING));
    public static final Block DECORATED_POT = register("decorated_pot", new Block(Kind.PARTIAL, HORIZONTAL_FACING, WATERLOGGED));
    public static final Block OAK_SHELF = register("oak_shelf", new ShelfBlock(), WOODEN_SHELVES);
    public static final Block FLOWER_POT = register("flower_pot", new FlowerPotBlock());

    // Other functional blocks
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block());
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", new Block());
    public static final Block SMITHING_TABLE = register("smithing_table", new Block());
    public static final Block LOOM = register("loom", new Block(Kind.SOLID, HORIZONTAL_FACING));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", new Block(Kind.PARTIAL));
    public static final Block STONECUTTER = register("stonecutter", new Block(Kind.PARTIAL, HORIZONTAL_FACING));
    public static final Block GRINDSTONE = register("grindstone", new Block(Kind.PARTIAL, ATTACH_FACE, HORIZONTAL_FACING));
    public static final Block ANVIL = register("anvil", new FallingBlock(Kind.PARTIAL, HORIZONTAL_FACING));
    public static final Block CHIPPED_ANVIL = register("chipped_anvil", new FallingBlock(Kind.PARTIAL, HORIZONTAL_FACING));
    public static final Block DAMAGED_ANVIL = register("damaged_anvil", new FallingBlock(Kind.PARTIAL, HORIZONTAL_FACING));
    public static final Block DRAGON_EGG = register("dragon_egg", new FallingBlock(Kind.PARTIAL));
    public static final Block CAKE = register("cake", new CakeBlock());
    public static final Block CANDLE = register("candle", new Block(Kind.PARTIAL, CANDLES, LIT, WATERLOGGED), BlockTags.CANDLES);
    public static final Block CANDLE_CAKE = register("candle_cake", new Block(Kind.PARTIAL, LIT), BlockTags.CANDLE_CAKES);
    public static final Block BELL = register("bell", new BellBlock());
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock());
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new CampfireBlock());
    /**
     * Scaffolding carries only waterlogged here; in the game it also has bottom and distance.
     */
    public static final Block SCAFFOLDING = register("scaffolding", new Block(Kind.PARTIAL, WATERLOGGED));
    public static final Block LANTERN = register("lantern", new LanternBlock());
    public static final Block SOUL_LANTERN = register("soul_lantern", new LanternBlock());
    public static final Block TURTLE_EGG = register("turtle_egg", new TurtleEggBlock());

    private Blocks() {
    }

    /**
     * In the game, block tags are filled from data-pack tag files when data loads; this stub
     * instead attaches the tags passed here when each block is registered.
     */
    @SafeVarargs
    private static <B extends Block> B register(String id, B block, TagKey<Block>... tags) {
        return BuiltInRegistries.BLOCK.register(id, block, tags);
    }

    private static Block flower(String id) {
        return register(id, new Block(Kind.PLANT), BlockTags.SMALL_FLOWERS, BlockTags.ENDERMAN_HOLDABLE);
    }

    private static Block lit(Block block) {
        block.registerDefaultState(block.defaultBlockState().setValue(LIT, true));
        return block;
    }

    private static Block facingUp(Block block) {
        block.registerDefaultState(block.defaultBlockState().setValue(FACING, Direction.UP));
        return block;
    }
}
