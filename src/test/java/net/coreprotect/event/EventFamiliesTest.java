/*
 * Drives each logging hook by hand in the order the game would reach it: a snapshot or begin call,
 * then the game action itself, then the log or compare call. Each test then polls co_log through
 * TestHost until the write queue has stored the expected rows. All tests share one server, one
 * overworld, one player and one static database folder, all built once in start, so rows from
 * every test build up in the same table. Each test filters by its own coordinates or actor, and
 * moves Alice before logging anything placed at her position.
 */
package net.coreprotect.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.coreprotect.TestHost;
import net.coreprotect.mixin.PistonBaseBlockMixin;
import net.coreprotect.platform.FabricWorlds;
import net.coreprotect.util.RedstoneInteractionCache;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each event family that only a mixin or a game callback reaches, driven the way that caller drives
 * it on the stand-in server, and read back from co_log. Every test works in its own corner of the
 * flat overworld so that rows (and duplicate suppression) do not meet.
 */
class EventFamiliesTest {

    @TempDir
    static Path folder;
    static MinecraftServer server;
    static ServerLevel level;
    static ServerPlayer alice;

    /**
     * The server, overworld and Alice built here are shared by every test, so a test must set
     * whatever player state it depends on, such as position or held item.
     */
    @BeforeAll
    static void start() {
        server = TestHost.startMod(folder);
        level = server.overworld();
        alice = TestHost.player(server, "Alice");
    }

    @Test
    void entityKillAtLivingEntityDie() throws Exception {
        Pig pig = new Pig(EntityType.PIG, level);
        pig.setPos(10.5, 64, 10.5);
        level.addFreshEntity(pig);
        // The damage source carries Alice as its entity, which is what makes Alice the actor of
        // the kill row asserted below.
        DamageSource source = new DamageSource("player", alice);
        // LivingEntityMixin: HEAD of die(DamageSource).
        FabricEntityEvents.logEntityDeath(pig, source);
        // The log call comes before die runs, the order of a hook at the head of die, so the row
        // is taken from the pig before death handling.
        pig.die(source);
        // The pig stands at 10.5, 64, 10.5, so the row is expected at the block containing it, 10
        // 64 10.
        BlockPos pos = new BlockPos(10, 64, 10);
        assertEquals(List.of(TestHost.row("Alice", "kill", pos, "minecraft:pig")), TestHost.rowsAt(folder, pos, "kill", 1));
    }

    @Test
    void itemDropAndPickup() throws Exception {
        // Moves Alice into this test's corner so that both the drop and the pickup rows land at x
        // 12, z 12.
        alice.setPos(12.5, 64, 12.5);
        // ServerPlayerMixin: RETURN of drop(ItemStack, boolean, boolean), with the dropped entity.
        ItemEntity dropped = new ItemEntity(level, alice.getX(), alice.getY(), alice.getZ(), new ItemStack(Items.DIAMOND, 3));
        level.addFreshEntity(dropped);
        // The stack passed separately is a copy taken while the entity still holds 3 diamonds,
        // which is the amount the drop row must show.
        FabricItemEvents.logDrop(alice, dropped, dropped.getItem().copy());

        // ItemEntityMixin: playerTouch HEAD copies the stack, TAIL logs what reached the inventory.
        ItemStack before = dropped.getItem().copy();
        // The inventory gets its own copy, so zeroing the entity's stack on the next line does not
        // also empty what Alice received.
        alice.getInventory().add(dropped.getItem().copy());
        // Emptying and discarding the entity mirrors a full pickup, so the amount can only come
        // from the copy taken before.
        dropped.getItem().setCount(0);
        dropped.discard();
        // copyWithCount(3) states how many items reached the inventory, here all 3.
        FabricItemEvents.logPickup(alice, dropped, before.copyWithCount(3));

        // Filtering by action and by this corner keeps other tests' item rows out; ORDER BY id
        // puts the drop before the pickup.
        List<String> rows = TestHost.awaitRows(folder, "SELECT actor, action, x, y, z, type, data FROM co_log"
            + " WHERE action = 'item' AND x = 12 AND z = 12 ORDER BY id", 2);
        assertEquals(2, rows.size(), rows.toString());
        // startsWith lets the data column carry more fields after type, item_action and amount
        // without failing the test.
        assertTrue(rows.get(0).startsWith("Alice|item|12|64|12|minecraft:diamond|type=minecraft:diamond item_action=drop amount=3"), rows.get(0));
        assertTrue(rows.get(1).startsWith("Alice|item|12|64|12|minecraft:diamond|type=minecraft:diamond item_action=pickup amount=3"), rows.get(1));
    }

    @Test
    void thrownItemShowsInALookup() throws Exception {
        // x 14 is this test's corner; the lookup below uses r:1 around Alice, so she must stand
        // where the throw is logged.
        alice.setPos(14.5, 64, 14.5);
        // ProjectileSpawn_v1_21_11Mixin: the thrown stack, one item at the player's position.
        FabricItemEvents.logThrowAt(alice, level, alice.blockPosition(), new ItemStack(Items.ARROW, 1));
        // Waits for the row to be stored first, because the lookup reads the database and would
        // otherwise race the write queue.
        TestHost.awaitRows(folder, "SELECT id FROM co_log WHERE action = 'item' AND x = 14", 1);
        // Raises Alice to operator level 4 so the lookup command is open to her.
        alice.setPermissionLevel(4);
        // Clears earlier messages so that only the lookup's output is searched.
        alice.clearSentMessages();
        // performPrefixedCommand takes the command line without its leading slash.
        server.getCommands().performPrefixedCommand(alice.createCommandSourceStack(), "co lookup u:Alice a:item r:1");
        List<String> lines = alice.getSentMessages().stream().map(Component::getString).toList();
        // Each result line ends with the action text and the coordinates; endsWith skips the time
        // shown before them.
        assertTrue(lines.stream().anyMatch(line -> line.endsWith("Alice threw x1 arrow. (x14/y64/z14)")), lines.toString());
    }

    @Test
    void chatAndCommandTextSetNoType() throws Exception {
        alice.setPos(16.5, 64, 16.5);
        // ServerGamePacketListenerImplMixin: the command hook logs the line; chat comes through the chat event.
        FabricPlayerEvents.logCommand(alice, "say type=minecraft:stone");
        // The chat goes through the broadcast path rather than a direct log call, so its row shows
        // that the chat event itself is hooked.
        alice.connection.broadcastChatMessage(PlayerChatMessage.unsigned(alice.getUUID(), "selling type=minecraft:stone cheap"));
        // Both texts contain "type=minecraft:stone", so a null type column shows the message text
        // is not parsed into the row's type; by id, the command row comes before the chat row.
        assertEquals(List.of("command|null", "chat|null"),
            TestHost.awaitRows(folder, "SELECT action, type FROM co_log WHERE x = 16 AND action IN ('chat', 'command') ORDER BY id", 2));
    }

    @Test
    void creeperExplosionBreaksBlocks() throws Exception {
        Creeper creeper = new Creeper(EntityType.CREEPER, level);
        creeper.setPos(20.5, 64, 20.5);
        level.addFreshEntity(creeper);
        // An anonymous subclass overrides interactWithBlocks so the logging runs just before super
        // breaks anything, while the logged blocks are still standing.
        ServerExplosion explosion = new ServerExplosion(level, creeper, new Vec3(20.5, 63.5, 20.5), 1.0F) {
            @Override
            protected void interactWithBlocks(List<BlockPos> positions) {
                // ServerExplosionMixin: HEAD of interactWithBlocks, before any block is broken.
                Vec3 center = center();
                // With the centre at y 63.5, this reads the stone ground block at 20 63 20 that
                // startMod laid at height 63.
                BlockState centerState = level().getBlockState(BlockPos.containing(center.x, center.y, center.z));
                // getDirectSourceEntity is the creeper, which the rows below show as the #creeper
                // actor.
                FabricEnvironmentalEvents.logExplosionBreaks(level(), getDirectSourceEntity(), positions, centerState);
                super.interactWithBlocks(positions);
            }
        };
        // ServerExplosionMixin: explode HEAD and RETURN frame the removals.
        FabricEntityEvents.beginExplosionRemovals(FabricEnvironmentalEvents.explosionActorFor(creeper));
        // explode runs between the begin and end calls, so removals made during it are attributed
        // to the creeper's actor.
        explosion.explode();
        // Closes the frame opened before explode.
        FabricEntityEvents.endExplosionRemovals();

        // The centre block 20 63 20 is ground stone and must appear as a block_break by #creeper.
        BlockPos center = new BlockPos(20, 63, 20);
        assertEquals(List.of(TestHost.row("#creeper", "block_break", center, "minecraft:stone")), TestHost.rowsAt(folder, center, "block_break", 1));
        // Counts every row with actor #creeper; only this test produces that actor in the shared
        // table, and exactly six are expected.
        assertEquals(6, TestHost.awaitRows(folder, "SELECT id FROM co_log WHERE actor = '#creeper'", 6).size());
    }

    @Test
    void fireSpreadsIntoPlanks() throws Exception {
        BlockPos fire = new BlockPos(30, 64, 30);
        BlockPos planks = fire.east();
        // Flag 3 combines the block-update and send-to-clients flags, so neighbours are updated as
        // in normal play.
        level.setBlock(planks, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        // The fire sits on the stone ground at 30 64 30 with the planks directly east of it, at 31
        // 64 30.
        level.setBlock(fire, Blocks.FIRE.defaultBlockState(), 3);
        // FireBlockMixin: a snapshot at HEAD of tick, the comparison at RETURN.
        Map<BlockPos, BlockState> before = FabricEnvironmentalEvents.snapshotFireArea(level, fire);
        ((FireBlock) Blocks.FIRE).tick(level.getBlockState(fire), level, fire, level.getRandom());
        // Compares the area with the snapshot taken before the tick and logs the differences with
        // the #fire actor.
        FabricEnvironmentalEvents.logFireChanges(level, before);

        assertEquals(List.of(TestHost.row("#fire", "block_break", planks, "minecraft:oak_planks")), TestHost.rowsAt(folder, planks, "block_break", 1));
    }

    @Test
    void saplingGrowsIntoTree() throws Exception {
        BlockPos sapling = new BlockPos(40, 64, 40);
        // At stage 1 advanceTree grows the tree instead of only raising the stage.
        BlockState state = Blocks.OAK_SAPLING.defaultBlockState().setValue(SaplingBlock.STAGE, 1);
        level.setBlock(sapling, state, 3);
        // SaplingBlockMixin: the area at HEAD of advanceTree (stage 1), the growth logged at RETURN.
        Map<BlockPos, BlockState> before = FabricEnvironmentalEvents.snapshotBlockArea(level, sapling, 8, 1, 32);
        ((SaplingBlock) Blocks.OAK_SAPLING).advanceTree(level, sapling, state, level.getRandom());
        // The growth is found by comparing the area with the snapshot taken before advanceTree.
        FabricEnvironmentalEvents.logTreeGrowthChanges(level, sapling, before);

        // The trunk replaces the sapling at its own position, so that position gets a block_place
        // of oak_log.
        assertEquals(List.of(TestHost.row("#tree", "block_place", sapling, "minecraft:oak_log")), TestHost.rowsAt(folder, sapling, "block_place", 1));
        // Four blocks above the sapling, at 40 68 40, leaves are expected.
        BlockPos top = sapling.above(4);
        assertEquals(List.of(TestHost.row("#tree", "block_place", top, "minecraft:oak_leaves")), TestHost.rowsAt(folder, top, "block_place", 1));
    }

    @Test
    void pistonPushesBlock() throws Exception {
        BlockPos piston = new BlockPos(50, 64, 50);
        BlockPos planks = piston.east();
        // The piston faces east, with the planks directly east of it at 51 64 50.
        level.setBlock(piston, Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.EAST), 3);
        level.setBlock(planks, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        // PistonBaseBlockMixin: its own snapshot of the structure at HEAD of moveBlocks, logged at
        // RETURN when the move succeeded.
        Method snapshot = PistonBaseBlockMixin.class.getDeclaredMethod("snapshotPistonMoves", Level.class, BlockPos.class, Direction.class, boolean.class);
        // setAccessible is needed to call the method through reflection; invoke gets null as its
        // target because the method is static.
        snapshot.setAccessible(true);
        // The batch is taken before moveBlocks while the planks are still at 51; the same true
        // extending flag is passed to moveBlocks next.
        FabricEnvironmentalEvents.PistonMoveBatch batch = (FabricEnvironmentalEvents.PistonMoveBatch) snapshot.invoke(null, level, piston, Direction.EAST, true);
        ((PistonBaseBlock) Blocks.PISTON).moveBlocks(level, piston, Direction.EAST, true);
        // Logs the moves recorded in the batch after the move has been made.
        FabricEnvironmentalEvents.logPistonMoves(level, batch);

        // The push destination is one block further east, 52 64 50.
        BlockPos to = planks.east();
        // A push is stored as a break at the old position and a place at the new one, both by
        // #piston.
        assertEquals(List.of(TestHost.row("#piston", "block_break", planks, "minecraft:oak_planks")), TestHost.rowsAt(folder, planks, "block_break", 1));
        assertEquals(List.of(TestHost.row("#piston", "block_place", to, "minecraft:oak_planks")), TestHost.rowsAt(folder, to, "block_place", 1));
    }

    @Test
    void bucketPlacesWaterThatFlowsAndIsTakenBack() throws Exception {
        // The clicked block is the ground at 60 63 60; the water goes on its upper face, at 60 64
        // 60.
        BlockPos ground = new BlockPos(60, 63, 60);
        BlockPos source = ground.above();
        // UseBlockCallback (FabricBlockEvents.captureBlockPlace -> FabricLiquidEvents.captureBucketUse),
        // then the bucket places its water; the end of the tick compares.
        useBucket(Items.WATER_BUCKET, ground, Direction.UP);
        // The water is set directly after the callback, since useBucket only fires the callback
        // and then empties Alice's hand.
        level.setBlock(source, Blocks.WATER.defaultBlockState(), 3);
        // The end of the tick compares against what the callback captured and logs the new water
        // with Alice as actor.
        server.runTick();
        assertEquals(List.of(TestHost.row("Alice", "block_place", source, "minecraft:water")), TestHost.rowsAt(folder, source, "block_place", 1));

        // FlowingFluidMixin: RETURN of spreadTo(level, pos, stateBefore, direction, fluid); the
        // source is one step back against the direction.
        BlockPos target = source.east();
        // Read before setBlock so that the log receives the target's state before the flow.
        BlockState before = level.getBlockState(target);
        // LEVEL 1 makes this flowing water rather than a source block.
        level.setBlock(target, Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 1), 3);
        // The source passed is one block west of the target, where the flow came from; the row is
        // credited to Alice, who placed that source.
        FabricLiquidEvents.logFluidSpread(level, target.relative(Direction.WEST), target, before, level.getBlockState(target));
        assertEquals(List.of(TestHost.row("Alice", "block_place", target, "minecraft:water")), TestHost.rowsAt(folder, target, "block_place", 1));

        // An empty bucket takes the source back.
        useBucket(Items.BUCKET, source, Direction.UP);
        // The source is removed by hand after the empty-bucket callback, as the bucket would take
        // it.
        level.setBlock(source, Blocks.AIR.defaultBlockState(), 3);
        // The tick-end compare finds the water gone and logs a block_break by Alice.
        server.runTick();
        assertEquals(List.of(TestHost.row("Alice", "block_break", source, "minecraft:water")), TestHost.rowsAt(folder, source, "block_break", 1));
    }

    /**
     * Fires the block-use callback with the bucket in Alice's main hand, then empties the hand so
     * the bucket does not stay held.
     */
    private static void useBucket(Item bucket, BlockPos clicked, Direction face) {
        alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(bucket, 1));
        // The hit is at the centre of the clicked block; false marks it as not inside a block.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(clicked), face, clicked, false);
        UseBlockCallback.EVENT.invoker().interact(alice, level, InteractionHand.MAIN_HAND, hit);
        alice.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void signEditThenBreak() throws Exception {
        BlockPos pos = new BlockPos(70, 64, 70);
        level.setBlock(pos, Blocks.OAK_SIGN.defaultBlockState(), 3);
        // The packet carries the lines "Hello" and "there" followed by two empty lines, with true
        // for the front side.
        ServerboundSignUpdatePacket packet = new ServerboundSignUpdatePacket(pos, true, "Hello", "there", "", "");
        // ServerGamePacketListenerImplMixin: HEAD and TAIL of updateSignText.
        FabricSignEvents.captureBefore(alice, packet);
        SignBlockEntity sign = (SignBlockEntity) level.getBlockEntity(pos);
        // setMessage returns a new SignText, so text must be reassigned on each pass or the lines
        // would be lost.
        SignText text = new SignText();
        for (int i = 0; i < 4; i++) {
            text = text.setMessage(i, Component.literal(packet.getLines()[i]));
        }
        sign.setText(text, true);
        // Runs after the text is set, so it can compare against what captureBefore saw.
        FabricSignEvents.logAfter(alice, packet);

        List<String> rows = TestHost.awaitRows(folder, "SELECT actor, action, x, y, z, type, data FROM co_log WHERE action = 'sign' AND x = 70", 1);
        assertEquals(1, rows.size(), rows.toString());
        // The edit row carries sign_action=1, and the break below is looked up by sign_action=0.
        assertTrue(rows.get(0).startsWith("Alice|sign|70|64|70|sign|type=sign sign_action=1 "), rows.get(0));

        // Alice breaks it: the break events surround the removal. Only the front has text.
        BlockState state = level.getBlockState(pos);
        // BEFORE, the removal, then AFTER is the order the game fires break events; passing the
        // sign's block entity keeps its text readable.
        PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, alice, pos, state, sign);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, alice, pos, state, sign);
        // The LIKE filter separates the break row from the earlier edit row at the same x.
        List<String> broken = TestHost.awaitRows(folder, "SELECT data FROM co_log WHERE action = 'sign' AND x = 70 AND data LIKE 'type=sign sign_action=0 %' ORDER BY id", 1);
        assertEquals(1, broken.size(), broken.toString());
        assertTrue(broken.get(0).contains(" face=0 "), broken.get(0));
        List<String> block = TestHost.awaitRows(folder, "SELECT data FROM co_log WHERE action = 'block_break' AND x = 70", 1);
        // The block_break row also carries the block entity's data under be_nbt.
        assertTrue(block.get(0).contains(" be_nbt="), block.toString());
    }

    @Test
    void dispenserBonemealGrowsWheat() throws Exception {
        BlockPos crop = new BlockPos(80, 64, 80);
        level.setBlock(crop, Blocks.WHEAT.defaultBlockState(), 3);
        ItemStack stack = new ItemStack(Items.BONE_MEAL, 4);
        // DispenserBonemealBehaviorMixin: the wrap of BoneMealItem.growCrop in the dispenser behaviour.
        RedstoneInteractionCache.record(FabricWorlds.name(level), crop.getX(), crop.getY(), crop.getZ(), "#dispenser");
        // The real growth is passed as a lambda along with the #dispenser actor; the test requires
        // the call to report true.
        boolean grown = FabricBonemealEvents.applyCropBonemeal(stack, level, crop, "#dispenser", () -> BoneMealItem.growCrop(stack, level, crop));

        assertTrue(grown);
        // Growth is logged as a block_place of wheat by #dispenser at the crop's own position.
        assertEquals(List.of(TestHost.row("#dispenser", "block_place", crop, "minecraft:wheat")), TestHost.rowsAt(folder, crop, "block_place", 1));
    }

    @Test
    void dispenserPlacesPowderSnow() throws Exception {
        BlockPos dispenser = new BlockPos(90, 64, 90);
        BlockPos target = dispenser.east();
        // Facing east puts the target at 91 64 90.
        BlockState state = Blocks.DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, Direction.EAST);
        level.setBlock(dispenser, state, 3);
        // DispenserBlockMixin: HEAD of dispenseFrom, the wrapped dispense call, then RETURN.
        FabricDispenseEvents.beginDispense(level, dispenser, state, List.of(), target, level.getBlockState(target));
        // The dispensed stack is captured between the begin and complete calls.
        FabricDispenseEvents.captureDispensedItem(new ItemStack(Items.POWDER_SNOW_BUCKET, 1));
        // Places the block a powder snow bucket would leave.
        level.setBlock(target, Blocks.POWDER_SNOW.defaultBlockState(), 3);
        // Compares the target with the begin capture and logs the new block as placed by
        // #dispenser.
        FabricDispenseEvents.completeDispense(level, dispenser, state);
        assertEquals(List.of(TestHost.row("#dispenser", "block_place", target, "minecraft:powder_snow")), TestHost.rowsAt(folder, target, "block_place", 1));
    }

    @Test
    void armorStandEquipmentChange() throws Exception {
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, level);
        stand.setPos(100.5, 64, 100.5);
        level.addFreshEntity(stand);
        // The sword is in hand before the callback so that its snapshot sees it.
        alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD, 1));
        // UseEntityCallback (FabricEntityEvents.useEntity) snapshots; the stand takes the sword;
        // the end of the tick compares.
        UseEntityCallback.EVENT.invoker().interact(alice, level, InteractionHand.MAIN_HAND, stand, new EntityHitResult(stand));
        // The stand gets a copy of the sword and Alice's hand is then emptied, as when the
        // equipment moves.
        stand.setItemSlot(EquipmentSlot.MAINHAND, alice.getMainHandItem().copy());
        alice.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The end of the tick compares the stand's equipment with the snapshot.
        server.runTick();

        // container_% matches either direction of change; exactly one row is expected, adding one
        // sword.
        List<String> rows = TestHost.awaitRows(folder, "SELECT actor, action, x, y, z, type, data FROM co_log"
            + " WHERE action LIKE 'container_%' AND x = 100 ORDER BY id", 1);
        assertEquals(1, rows.size(), rows.toString());
        assertTrue(rows.get(0).startsWith("Alice|container_add|100|64|100|minecraft:diamond_sword|amount=1"), rows.get(0));
    }
}
