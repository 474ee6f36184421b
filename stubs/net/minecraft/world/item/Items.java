// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * The items, registered in BuiltInRegistries.ITEM under "minecraft:<lower name>". Every block registered in
 * BuiltInRegistries.BLOCK when this class loads gets a BlockItem with the block's id. A block constant below
 * whose block is absent becomes a plain item with that id.
 * Any item: BuiltInRegistries.ITEM.getValue(Identifier.parse("minecraft:stone")).
 */
public final class Items {
    private static final TagKey<Item> CANDLES = tag("candles");
    private static final TagKey<Item> SHOVELS = tag("shovels");
    private static final TagKey<Item> BUNDLES = tag("bundles");
    private static final boolean BLOCK_ITEMS = registerBlockItems();

    public static final Item AIR = block("air");
    // block items
    public static final Item STONE = block("stone");
    public static final Item GRASS_BLOCK = block("grass_block");
    public static final Item DIRT = block("dirt");
    public static final Item COBBLESTONE = block("cobblestone");
    public static final Item OAK_PLANKS = block("oak_planks");
    public static final Item OAK_LOG = block("oak_log");
    public static final Item OAK_SAPLING = block("oak_sapling");
    public static final Item SAND = block("sand");
    public static final Item GRAVEL = block("gravel");
    public static final Item GLASS = block("glass");
    public static final Item BEDROCK = block("bedrock");
    public static final Item OBSIDIAN = block("obsidian");
    public static final Item WHITE_WOOL = block("white_wool");
    public static final Item TORCH = block("torch");
    public static final Item TNT = block("tnt");
    public static final Item CHEST = block("chest");
    public static final Item TRAPPED_CHEST = block("trapped_chest");
    public static final Item BARREL = block("barrel");
    public static final Item FURNACE = block("furnace");
    public static final Item HOPPER = block("hopper");
    public static final Item DISPENSER = block("dispenser");
    public static final Item DROPPER = block("dropper");
    public static final Item CRAFTING_TABLE = block("crafting_table");
    public static final Item LECTERN = block("lectern");
    public static final Item CANDLE = block("candle");
    // plain items
    public static final Item DIAMOND = item("diamond", 64);
    public static final Item IRON_INGOT = item("iron_ingot", 64);
    public static final Item GOLD_INGOT = item("gold_ingot", 64);
    public static final Item COAL = item("coal", 64);
    public static final Item STICK = item("stick", 64);
    public static final Item ARROW = item("arrow", 64);
    public static final Item BOOK = item("book", 64);
    public static final Item WRITABLE_BOOK = item("writable_book", 1);
    public static final Item WRITTEN_BOOK = item("written_book", 16);
    public static final Item FLINT_AND_STEEL = item("flint_and_steel", 1);
    public static final Item FIRE_CHARGE = item("fire_charge", 64);
    public static final Item SHEARS = item("shears", 1);
    public static final Item BRUSH = item("brush", 1);
    public static final Item HONEYCOMB = item("honeycomb", 64);
    public static final Item INK_SAC = item("ink_sac", 64);
    public static final Item GLOW_INK_SAC = item("glow_ink_sac", 64);
    public static final Item ARMOR_STAND = item("armor_stand", 16);
    public static final Item END_CRYSTAL = item("end_crystal", 64);
    public static final Item ITEM_FRAME = item("item_frame", 64);
    public static final Item GLOW_ITEM_FRAME = item("glow_item_frame", 64);
    public static final Item PAINTING = item("painting", 64);
    public static final Item POWDER_SNOW_BUCKET = item("powder_snow_bucket", 1);
    public static final Item BUNDLE = register("bundle", new Item(1), BUNDLES);
    /**
     * Shovels, pickaxes and the sword here are plain items with only a stack size, with none of
     * the durability, mining or attack behaviour the game gives them.
     */
    public static final Item WOODEN_SHOVEL = register("wooden_shovel", new Item(1), SHOVELS);
    public static final Item STONE_SHOVEL = register("stone_shovel", new Item(1), SHOVELS);
    public static final Item IRON_SHOVEL = register("iron_shovel", new Item(1), SHOVELS);
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", new Item(1), SHOVELS);
    public static final Item IRON_PICKAXE = item("iron_pickaxe", 1);
    public static final Item DIAMOND_PICKAXE = item("diamond_pickaxe", 1);
    public static final Item DIAMOND_SWORD = item("diamond_sword", 1);
    public static final Item BONE_MEAL = register("bone_meal", new BoneMealItem());
    public static final Item BUCKET = register("bucket", new BucketItem((String) null));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem("minecraft:water"));
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem("minecraft:lava"));
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new FireworkRocketItem());
    public static final Item WHITE_DYE = dye(DyeColor.WHITE);
    public static final Item ORANGE_DYE = dye(DyeColor.ORANGE);
    public static final Item MAGENTA_DYE = dye(DyeColor.MAGENTA);
    public static final Item LIGHT_BLUE_DYE = dye(DyeColor.LIGHT_BLUE);
    public static final Item YELLOW_DYE = dye(DyeColor.YELLOW);
    public static final Item LIME_DYE = dye(DyeColor.LIME);
    public static final Item PINK_DYE = dye(DyeColor.PINK);
    public static final Item GRAY_DYE = dye(DyeColor.GRAY);
    public static final Item LIGHT_GRAY_DYE = dye(DyeColor.LIGHT_GRAY);
    public static final Item CYAN_DYE = dye(DyeColor.CYAN);
    public static final Item PURPLE_DYE = dye(DyeColor.PURPLE);
    public static final Item BLUE_DYE = dye(DyeColor.BLUE);
    public static final Item BROWN_DYE = dye(DyeColor.BROWN);
    public static final Item GREEN_DYE = dye(DyeColor.GREEN);
    public static final Item RED_DYE = dye(DyeColor.RED);
    public static final Item BLACK_DYE = dye(DyeColor.BLACK);

    private Items() {
    }

    private static TagKey<Item> tag(String path) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
    }

    /**
     * Gives every registered block an item with the block's id, including blocks such as water
     * that have no item in the game.
     */
    private static boolean registerBlockItems() {
        for (Block block : BuiltInRegistries.BLOCK.values()) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (id != null && !BlockItem.BY_BLOCK.containsKey(block)) {
                BlockItem item = BuiltInRegistries.ITEM.register(id, new BlockItem(block));
                if (id.getPath().equals("candle") || id.getPath().endsWith("_candle")) {
                    BuiltInRegistries.ITEM.addToTag(CANDLES, item);
                }
            }
        }
        return true;
    }

    /**
     * A block that is not registered yields a plain Item, where the game has a BlockItem, so
     * BlockItem checks and getBlock do not work for such an item.
     */
    private static Item block(String path) {
        Item existing = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(path));
        return existing != null ? existing : item(path, 64);
    }

    private static Item item(String path, int maxStackSize) {
        return register(path, new Item(maxStackSize));
    }

    private static Item dye(DyeColor color) {
        return register(color.getName() + "_dye", new DyeItem(color));
    }

    @SafeVarargs
    private static <T extends Item> T register(String path, T item, TagKey<Item>... tags) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(path), item, tags);
    }
}
