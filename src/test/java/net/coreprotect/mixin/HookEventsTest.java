package net.coreprotect.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.coreprotect.TestHost;
import net.coreprotect.event.FabricBlockEvents;
import net.coreprotect.event.FabricBonemealEvents;
import net.coreprotect.event.FabricContainerEvents;
import net.coreprotect.event.FabricEntityEvents;
import net.coreprotect.event.FabricEnvironmentalEvents;
import net.coreprotect.event.FabricLiquidEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each mixin hook's event method, called with the arguments the hook passes (world state set the
 * way the hook reads it), and the row it stores read back from co_log. Every test works in its own
 * corner of the flat overworld (x 200 and up) so rows and duplicate suppression do not meet.
 */
class HookEventsTest {

    @TempDir
    static Path folder;
    static MinecraftServer server;
    static ServerLevel level;
    static ServerPlayer alice;

    @BeforeAll
    static void start() {
        server = TestHost.startMod(folder);
        level = server.overworld();
        alice = TestHost.player(server, "Alice");
    }

    private static void assertRow(String actor, String action, BlockPos pos, String type) throws Exception {
        assertEquals(List.of(TestHost.row(actor, action, pos, type)), TestHost.rowsAt(folder, pos, action, 1));
    }

    /** data of the container rows at the position, oldest first. */
    private static List<String> containerData(BlockPos pos, String action) throws Exception {
        return TestHost.awaitRows(folder, "SELECT data FROM co_log WHERE action = ? AND x = ? AND y = ? AND z = ? ORDER BY id", 1,
            action, pos.getX(), pos.getY(), pos.getZ());
    }

    @Test
    void hopperMovesAndPickup() throws Exception {
        // A hopper facing down into a chest: addItem(hopper, chest, 5 cobblestone) left nothing behind.
        BlockPos chestBelow = new BlockPos(200, 64, 0);
        BlockPos pushing = chestBelow.above();
        level.setBlock(chestBelow, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pushing, Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.DOWN), Block.UPDATE_ALL);
        HopperBlockEntity pusher = (HopperBlockEntity) level.getBlockEntity(pushing);
        ChestBlockEntity fed = (ChestBlockEntity) level.getBlockEntity(chestBelow);
        ItemStack offered = new ItemStack(Items.COBBLESTONE, 5);
        FabricContainerEvents.logHopperMove(pusher, fed, offered.copy(), ItemStack.EMPTY);
        assertRow("#hopper", "container_add", chestBelow, "minecraft:cobblestone");
        assertTrue(containerData(chestBelow, "container_add").get(0).startsWith("amount=5"));

        // A hopper pulling from the chest above it: 3 diamonds offered, 2 stayed behind.
        BlockPos pulling = new BlockPos(202, 64, 0);
        BlockPos chestAbove = pulling.above();
        level.setBlock(pulling, Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.DOWN), Block.UPDATE_ALL);
        level.setBlock(chestAbove, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        FabricContainerEvents.logHopperMove((ChestBlockEntity) level.getBlockEntity(chestAbove),
            (HopperBlockEntity) level.getBlockEntity(pulling), new ItemStack(Items.DIAMOND, 3), new ItemStack(Items.DIAMOND, 2));
        assertRow("#hopper", "container_remove", chestAbove, "minecraft:diamond");
        assertTrue(containerData(chestAbove, "container_remove").get(0).startsWith("amount=1"));

        // addItem(hopper, itemEntity): 4 iron ingots before, 1 left on the entity at RETURN.
        BlockPos picking = new BlockPos(204, 64, 0);
        level.setBlock(picking, Blocks.HOPPER.defaultBlockState(), Block.UPDATE_ALL);
        ItemEntity ingots = new ItemEntity(level, 204.5, 65, 0.5, new ItemStack(Items.IRON_INGOT, 4));
        level.addFreshEntity(ingots);
        ItemStack before = ingots.getItem().copy();
        ingots.getItem().setCount(1);
        FabricContainerEvents.logHopperItemPickup((HopperBlockEntity) level.getBlockEntity(picking), ingots, before);
        assertRow("#hopper", "container_add", picking, "minecraft:iron_ingot");
        assertTrue(containerData(picking, "container_add").get(0).startsWith("amount=3"));
    }

    @Test
    void hopperFeedingAnOpenChestIsNotTakenFromTheNextDeposit() throws Exception {
        BlockPos chestPos = new BlockPos(206, 64, 0);
        BlockPos hopperPos = chestPos.above();
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(hopperPos, Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.DOWN), Block.UPDATE_ALL);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(chestPos);
        // The end-of-tick menu comparison runs for the players on the server's list.
        server.getPlayerList().placeNewPlayer(alice);
        alice.containerMenu = new ChestMenu(1, alice.getInventory(), chest);
        server.runTick();
        // The hopper feeds one ingot while Alice only looks; that tick takes it into her baseline.
        chest.setItem(0, new ItemStack(Items.IRON_INGOT, 1));
        FabricContainerEvents.logHopperMove((HopperBlockEntity) level.getBlockEntity(hopperPos), chest, new ItemStack(Items.IRON_INGOT, 1), ItemStack.EMPTY);
        server.runTick();
        // Then she deposits five through the menu.
        FabricContainerEvents.recordMenuAction(alice);
        chest.setItem(1, new ItemStack(Items.IRON_INGOT, 5));
        server.runTick();
        alice.containerMenu = alice.inventoryMenu;
        List<String> rows = TestHost.awaitRows(folder, "SELECT data FROM co_log WHERE actor = 'Alice' AND action = 'container_add' AND x = 206", 1);
        assertEquals(1, rows.size(), rows.toString());
        assertTrue(rows.get(0).startsWith("amount=5 "), rows.get(0));
    }

    @Test
    void fluidSpreadReplacesAPlant() throws Exception {
        // spreadTo(level, pos, blockState, EAST, fluid): water came from the west and washed grass away.
        BlockPos source = new BlockPos(210, 64, 0);
        BlockPos target = source.east();
        level.setBlock(source, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(target, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_ALL);
        BlockState before = level.getBlockState(target);
        level.setBlock(target, Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 1), Block.UPDATE_ALL);
        FabricLiquidEvents.logFluidSpread(level, target.relative(Direction.EAST.getOpposite()), target, before, level.getBlockState(target));
        assertRow("#water", "block_break", target, "minecraft:short_grass");
        assertRow("#water", "block_place", target, "minecraft:water");
    }

    @Test
    void leafDecay() throws Exception {
        // randomTick's removeBlock: the leaves are read before they are removed.
        BlockPos pos = new BlockPos(220, 70, 0);
        level.setBlock(pos, Blocks.OAK_LEAVES.defaultBlockState(), Block.UPDATE_ALL);
        BlockState previous = level.getBlockState(pos);
        assertTrue(level.removeBlock(pos, false));
        FabricEnvironmentalEvents.logLeafDecay(level, pos, previous);
        assertRow("#decay", "block_break", pos, "minecraft:oak_leaves");
    }

    /** Sets the block the way a wrapped setBlock does and returns the state it replaced. */
    private static BlockState grow(BlockPos pos, BlockState state) {
        BlockState before = level.getBlockState(pos);
        level.setBlock(pos, state, Block.UPDATE_ALL);
        return before;
    }

    @Test
    void growthAndSpread() throws Exception {
        // VineBlock.randomTick setBlock: a vine hangs into the air beside a wall.
        BlockPos vine = new BlockPos(230, 66, 0);
        BlockState before = grow(vine, Blocks.VINE.defaultBlockState().setValue(BlockStateProperties.NORTH, true));
        FabricEnvironmentalEvents.logVineGrowthChange(level, vine, before, level.getBlockState(vine));
        assertRow("#vine", "block_place", vine, "minecraft:vine");

        // SculkVeinBlock.attemptPlaceSculk setBlock: the ground's stone turns into sculk.
        BlockPos sculk = new BlockPos(232, 63, 0);
        before = grow(sculk, Blocks.SCULK.defaultBlockState());
        FabricEnvironmentalEvents.logSculkSpreadChange(level, sculk, before, level.getBlockState(sculk));
        assertRow("#sculk_catalyst", "block_place", sculk, "minecraft:sculk");

        // BuddingAmethystBlock.randomTick setBlockAndUpdate: a bud on top of the budding block.
        BlockPos bud = new BlockPos(234, 64, 0);
        before = level.getBlockState(bud);
        level.setBlockAndUpdate(bud, Blocks.SMALL_AMETHYST_BUD.defaultBlockState());
        FabricEnvironmentalEvents.logAmethystGrowthChange(level, bud, before, level.getBlockState(bud));
        assertRow("#amethyst", "block_place", bud, "minecraft:small_amethyst_bud");

        // BambooStalkBlock.randomTick: HEAD reads the block above the stalk, RETURN what grew there.
        BlockPos stalk = new BlockPos(236, 64, 0);
        level.setBlock(stalk, Blocks.BAMBOO.defaultBlockState(), Block.UPDATE_ALL);
        BlockPos grown = stalk.above();
        before = grow(grown, Blocks.BAMBOO.defaultBlockState());
        FabricEnvironmentalEvents.logBambooGrowthChange(level, stalk, grown, before, level.getBlockState(grown));
        assertRow("#bamboo", "block_place", grown, "minecraft:bamboo");
        // The same growth step seen again is a duplicate (checked after the chorus row below).
        FabricEnvironmentalEvents.logBambooGrowthChange(level, stalk, grown, before, level.getBlockState(grown));

        // ChorusFlowerBlock.randomTick: the flower becomes plant and a new flower grows above it.
        BlockPos flower = new BlockPos(238, 64, 0);
        level.setBlock(flower, Blocks.CHORUS_FLOWER.defaultBlockState(), Block.UPDATE_ALL);
        BlockPos above = flower.above();
        before = level.getBlockState(above);
        level.setBlock(flower, Blocks.CHORUS_PLANT.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(above, Blocks.CHORUS_FLOWER.defaultBlockState(), Block.UPDATE_ALL);
        FabricEnvironmentalEvents.logChorusGrowthChange(level, flower, above, before, level.getBlockState(above));
        assertRow("#chorus", "block_place", above, "minecraft:chorus_flower");
        assertEquals(1, TestHost.rowsAt(folder, grown, "block_place", 1).size());
    }

    @Test
    void tntPrimeCapturedThenClearedWritesNothing() throws Exception {
        // prime returned false: HEAD captured the TNT, RETURN clears the capture.
        BlockPos cleared = new BlockPos(240, 64, 0);
        level.setBlock(cleared, Blocks.TNT.defaultBlockState(), Block.UPDATE_ALL);
        FabricEnvironmentalEvents.captureTntPrime(level, cleared, level.getBlockState(cleared), alice);
        FabricEnvironmentalEvents.clearCapturedTntPrime(level, cleared);
        // Nothing is left to log there any more.
        FabricEnvironmentalEvents.logCapturedTntPrime(level, cleared, alice);

        // prime returned true at another TNT: the capture is logged, and it is written after the other.
        BlockPos primed = new BlockPos(242, 64, 0);
        level.setBlock(primed, Blocks.TNT.defaultBlockState(), Block.UPDATE_ALL);
        FabricEnvironmentalEvents.captureTntPrime(level, primed, level.getBlockState(primed), alice);
        FabricEnvironmentalEvents.logCapturedTntPrime(level, primed, alice);
        assertRow("Alice", "block_break", primed, "minecraft:tnt");
        assertEquals(List.of(), TestHost.rows(folder, "SELECT id FROM co_log WHERE x = 240"));
    }

    @Test
    void dragonEggTeleportAndFarmlandTrample() throws Exception {
        // Alice hits the egg, then DragonEggBlock.teleport sets it elsewhere and removes it.
        BlockPos from = new BlockPos(250, 64, 0);
        BlockPos to = new BlockPos(253, 64, 2);
        level.setBlock(from, Blocks.DRAGON_EGG.defaultBlockState(), Block.UPDATE_ALL);
        AttackBlockCallback.EVENT.invoker().interact(alice, level, InteractionHand.MAIN_HAND, from, Direction.UP);
        BlockState egg = level.getBlockState(from);
        assertTrue(level.setBlock(to, egg, 2));
        FabricBlockEvents.logDragonEggTeleport(level, from, egg, to, egg);
        level.removeBlock(from, false);
        assertRow("Alice", "block_break", from, "minecraft:dragon_egg");
        assertRow("Alice", "block_place", to, "minecraft:dragon_egg");

        // FarmBlock.turnToDirt HEAD: the farmland and the wheat on it are still in place.
        BlockPos farmland = new BlockPos(256, 63, 0);
        level.setBlock(farmland, Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(farmland.above(), Blocks.WHEAT.defaultBlockState(), Block.UPDATE_ALL);
        FabricBlockEvents.logFarmlandTrample(alice, level.getBlockState(farmland), level, farmland);
        assertRow("Alice", "block_break", farmland.above(), "minecraft:wheat");
        assertRow("Alice", "block_break", farmland, "minecraft:farmland");
        assertRow("Alice", "block_place", farmland, "minecraft:dirt");
    }

    @Test
    void playerBonemealOnCropAndWaterPlant() throws Exception {
        BlockPos crop = new BlockPos(270, 64, 0);
        BlockPos water = new BlockPos(274, 64, 0);
        level.setBlock(crop, Blocks.WHEAT.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(water, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        ItemStack stack = new ItemStack(Items.BONE_MEAL, 2);
        // BoneMealItemMixin: useOn's growCrop and growWaterPlant calls, with the context's player.
        FabricBonemealEvents.applyCropBonemeal(stack, level, crop, alice, () -> BoneMealItem.growCrop(stack, level, crop));
        FabricBonemealEvents.applyWaterPlantBonemeal(stack, level, water, Direction.UP, alice,
            () -> BoneMealItem.growWaterPlant(stack, level, water, Direction.UP));
        assertRow("Alice", "block_place", crop, "minecraft:wheat");
        assertRow("Alice", "block_place", water, "minecraft:seagrass");
    }

    @Test
    void punchedItemFrameLogsItsItemOnce() throws Exception {
        ItemFrame frame = new ItemFrame(EntityType.ITEM_FRAME, level);
        frame.setDirection(Direction.NORTH);
        frame.setPos(266.5, 65, 0.5);
        frame.setItem(new ItemStack(Items.DIAMOND, 1));
        level.addFreshEntity(frame);
        // Alice punches it: the attack callback, ItemFrameMixin's hurt hook, then the frame drops its item.
        AttackEntityCallback.EVENT.invoker().interact(alice, level, InteractionHand.MAIN_HAND, frame, new EntityHitResult(frame));
        FabricEntityEvents.onDecorationHurt(frame, new DamageSource("player", alice), 1.0F);
        frame.setItem(ItemStack.EMPTY);
        server.runTick();
        assertEquals(List.of("Alice"), TestHost.awaitRows(folder, "SELECT actor FROM co_log WHERE action = 'container_remove' AND x = 266", 2));
    }

    /** EntityMixin: remove(reason) HEAD passes on an entity that is not removed yet. */
    private static void remove(Entity entity, Entity.RemovalReason reason) {
        if (!entity.isRemoved()) {
            FabricEntityEvents.logUnhandledRemoval(entity, reason);
        }
        entity.remove(reason);
    }

    @Test
    void unhandledRemovals() throws Exception {
        EndCrystal crystal = new EndCrystal(EntityType.END_CRYSTAL, level);
        crystal.setPos(260.5, 64, 0.5);
        level.addFreshEntity(crystal);
        remove(crystal, Entity.RemovalReason.KILLED);
        // An unload does not destroy.
        EndCrystal unloaded = new EndCrystal(EntityType.END_CRYSTAL, level);
        unloaded.setPos(264.5, 64, 0.5);
        level.addFreshEntity(unloaded);
        remove(unloaded, Entity.RemovalReason.UNLOADED_TO_CHUNK);

        // A frame dropped without a logged hit: a break, written after everything above.
        ItemFrame frame = new ItemFrame(EntityType.ITEM_FRAME, level);
        frame.setDirection(Direction.NORTH);
        frame.setPos(262.5, 65, 0.5);
        level.addFreshEntity(frame);
        remove(frame, Entity.RemovalReason.DISCARDED);
        assertRow("#physics", "block_break", new BlockPos(262, 65, 0), "minecraft:item_frame");
        assertEquals(List.of(TestHost.row("#physics", "kill", new BlockPos(260, 64, 0), "minecraft:end_crystal")),
            TestHost.rowsAt(folder, new BlockPos(260, 64, 0), "kill", 1));
        assertEquals(List.of(), TestHost.rows(folder, "SELECT id FROM co_log WHERE x = 264"));
    }
}
