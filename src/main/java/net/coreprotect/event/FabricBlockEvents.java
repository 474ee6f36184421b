/*
 * Records player block actions on a Fabric server for the CoreProtect log, and answers
 * inspect-mode clicks with lookups. Fabric callbacks registered in register() first check whether
 * the player is inspecting; if so, they run a lookup and cancel the action. Otherwise they capture
 * the action. Breaks are logged straight after the break. Placements and state-changing uses
 * (lectern books, campfires, lit blocks, brushing, candle cakes) are queued along with the state
 * seen beforehand. Most of these queues are drained at the end of the server tick, when the world
 * shows the outcome. Static concurrent maps keyed by actor, world and coordinates hold short-lived
 * deduplication times and dragon-egg click attribution.
 */
package net.coreprotect.event;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.database.InteractCache;
import net.coreprotect.fabric.McBridge;
import net.coreprotect.fabric.adapter.FabricAdapters;
import net.coreprotect.lookup.FabricLookupExecutor;
import net.coreprotect.message.Messages;
import net.coreprotect.permission.Permissions;
import net.coreprotect.platform.FabricPlatformSender;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.DuplicateSuppression;
import net.coreprotect.util.FabricDoubleBlockSupport;
import net.coreprotect.util.FabricInteractBlocks;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BrushableBlock;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Static-only holder for the block callbacks, their queues and their timing maps; the private
 * constructor below keeps it from being instantiated.
 */
public final class FabricBlockEvents {

    /**
     * Filled by captureBlockPlace on the use-block callback and drained by flushPendingPlacements
     * at tick end. A concurrent queue lets adds and polls happen without extra locking.
     */
    private static final Queue<PendingPlacement> PENDING_PLACEMENTS = new ConcurrentLinkedQueue<>();
    /**
     * Filled by captureNaturalBreakCandidates and drained by flushPendingNaturalBreaks; each entry
     * carries a snapshot of the neighbours around one broken block.
     */
    private static final Queue<PendingNaturalBreak> PENDING_NATURAL_BREAKS = new ConcurrentLinkedQueue<>();
    private static final Queue<PendingLecternBook> PENDING_LECTERN_BOOKS = new ConcurrentLinkedQueue<>();
    private static final Queue<PendingCampfireChange> PENDING_CAMPFIRE_CHANGES = new ConcurrentLinkedQueue<>();
    private static final Queue<PendingLightableChange> PENDING_LIGHTABLE_CHANGES = new ConcurrentLinkedQueue<>();
    private static final Queue<PendingBrushReveal> PENDING_BRUSH_REVEALS = new ConcurrentLinkedQueue<>();
    private static final Queue<PendingCandleCakePlace> PENDING_CANDLE_CAKE_PLACES = new ConcurrentLinkedQueue<>();
    /**
     * Maps "world|x|y|z" of a dragon egg to the last player who clicked it and when.
     * resolveDragonEggActor reads and removes an entry, and cleanupDragonEggClicks drops entries
     * older than the TTL on every tick.
     */
    private static final ConcurrentMap<String, DragonEggClick> DRAGON_EGG_CLICKS = new ConcurrentHashMap<>();
    /**
     * Keyed by "actor|world|x|y|z"; holds the last time a brush reveal at that spot was logged, so
     * repeats within 5000 ms are skipped.
     */
    private static final ConcurrentMap<String, BrushRevealCooldown> SUSPICIOUS_BRUSH_COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Per-tick cap on polls. Because the loop tests processed++ < 4096, exactly 4096 entries can
     * be taken per tick; anything beyond that stays queued for the next tick.
     */
    private static final int MAX_PENDING_PLACEMENTS_PER_TICK = 4096;
    private static final int MAX_PENDING_NATURAL_BREAKS_PER_TICK = 4096;
    private static final int MAX_PENDING_SPECIAL_BLOCKS_PER_TICK = 4096;
    /**
     * A repeat of the same block interaction by the same actor at the same position within this
     * window is not logged; see logInteraction for a trace.
     */
    private static final long INTERACTION_DEDUP_MILLIS = 500L;
    /**
     * If the same player inspects the same block again within this window, the request counts as
     * handled but no second lookup is started.
     */
    private static final long INSPECT_DEDUP_MILLIS = 250L;
    /**
     * Maximum age, in milliseconds, at which a dragon-egg click still names the player responsible
     * for a teleport.
     */
    private static final long DRAGON_EGG_CLICK_TTL_MILLIS = 1000L;
    /**
     * One executor shared by all inspect lookups (block, container, interaction and sign) made
     * from this class.
     */
    private static final FabricLookupExecutor INSPECT_LOOKUP = new FabricLookupExecutor();
    /**
     * Maps an actor|world|x|y|z|block_interaction key to the time of the last interaction seen
     * there, whether or not that interaction was logged.
     */
    private static final Map<String, Long> RECENT_INTERACTIONS = new ConcurrentHashMap<>();
    /**
     * Maps player UUID|world|x|y|z to the time of the last inspect request. recentlyInspected
     * purges it on each call.
     */
    private static final Map<String, Long> RECENT_INSPECTS = new ConcurrentHashMap<>();

    private FabricBlockEvents() {
    }

    /**
     * Hooks the attack, before-break, after-break and use-block callbacks and the end-of-tick
     * handler. Each call adds another set of listeners to the Fabric events, so this should run
     * once during initialisation.
     */
    public static void register() {
        AttackBlockCallback.EVENT.register(FabricBlockEvents::inspectBlockAttack);
        PlayerBlockBreakEvents.BEFORE.register(FabricBlockEvents::inspectBlockBreak);
        PlayerBlockBreakEvents.AFTER.register(FabricBlockEvents::logBlockBreak);
        UseBlockCallback.EVENT.register(FabricBlockEvents::captureBlockPlace);
        // Runs after the tick's block updates, so every drained entry compares its captured
        // before-state with the settled world. Each flush is independent and has its own per-tick
        // cap.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            flushPendingPlacements();
            flushPendingLecternBooks();
            flushPendingCampfireChanges();
            flushPendingLightableChanges();
            flushPendingBrushReveals();
            flushPendingCandleCakePlaces();
            FabricSignEvents.flushPendingDecorations();
            cleanupDragonEggClicks();
        });
    }

    /**
     * Left-click callback. The dragon-egg click is recorded first, so an egg teleport caused by
     * this click can be credited to the player. Fire on the face that was hit is logged as broken.
     * If the player is inspecting, the lookup runs and a success result replaces the default pass,
     * which stops further handling of the attack.
     */
    private static InteractionResult inspectBlockAttack(Player player, Level level, InteractionHand hand, BlockPos pos, Direction direction) {
        recordDragonEggClick(player, level, pos);
        if (level instanceof ServerLevel serverLevel && player != null && pos != null && direction != null) {
            logFirePunch(serverLevel, player, pos, direction);
        }
        // The block state is read only when both level and position exist; inspect then rejects
        // non-server levels, non-server players and players not in inspect mode, and returns false
        // in those cases.
        return inspect(level, player, pos, level == null || pos == null ? null : level.getBlockState(pos)) ? success() : pass();
    }

    /**
     * Before-break callback, run while the block is still in the world. It cancels the break for
     * inspecting players. For everyone else it passes on the actor, so that gravity attribution
     * and adjacent-break processing can still see the neighbours in their pre-break state.
     */
    private static boolean inspectBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        // Returning false cancels the break while the player is inspecting.
        if (inspect(level, player, pos, state)) {
            return false;
        }
        if (level instanceof ServerLevel serverLevel && player != null && pos != null) {
            String actor = FabricEventSupport.actor(player);
            // The position above the broken block is handed to the gravity-column seeding together
            // with the actor, whether or not break logging is enabled.
            FabricEnvironmentalEvents.seedGravityColumnAttribution(serverLevel, pos.above(), actor);
            CoreProtectRuntime runtime = FabricEventSupport.runtime();
            CoreProtectConfig config = FabricEventSupport.config(runtime, serverLevel);
            if (runtime != null && config != null && config.blockBreakEnabled()
                    && state != null && !state.isAir()
                    && !FabricEventSupport.isBlacklisted(runtime, actor, FabricEventSupport.blockType(state))) {
                // Adjacent-break processing is called with SCAN_NONE. It runs only when break
                // logging is on and the broken block is non-air and not blacklisted for this
                // actor.
                FabricAdjacentBreakSupport.processAdjacentBreaks(serverLevel, pos, state, actor, player,
                        config.naturalBreakEnabled(), FabricAdjacentBreakSupport.SCAN_NONE);
            }
        }
        // True lets the break go ahead; after-break logging then happens in logBlockBreak.
        return true;
    }

    /**
     * Runs after the break, so the block's extra data comes from the block entity captured before
     * it. Double blocks are logged once, at the position and state chosen by normalizeBreakTarget.
     * Container, sign and lectern contents are logged before the block itself.
     */
    private static void logBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockBreakEnabled()) {
            return;
        }
        // Client-side levels are ignored, so only the server's view of a break is logged.
        if (level == null || level.isClientSide() || player == null || pos == null || state == null || state.isAir()) {
            return;
        }

        String actor = FabricEventSupport.actor(player);
        String blockKey = FabricEventSupport.blockType(state);
        if (FabricEventSupport.isBlacklisted(runtime, actor, blockKey)) {
            return;
        }

        // A door or other two-part block can be broken from either half, but both halves map to
        // the one target returned here. That keeps one block from being logged twice.
        FabricDoubleBlockSupport.BlockTarget target = FabricDoubleBlockSupport.normalizeBreakTarget(level, pos, state);
        if (target == null || target.pos() == null || target.state() == null || target.state().isAir()) {
            return;
        }

        if (level instanceof ServerLevel serverLevel) {
            // The container, sign and lectern helpers all get the normalised target and the block
            // entity captured before the break, because the world no longer holds that block
            // entity.
            FabricContainerEvents.logContainerBreak(serverLevel, player, target.pos(), target.state(), blockEntity);
            FabricSignEvents.logBreakAt(serverLevel, actor, target.pos(), blockEntity);
            logLecternBookBreak(serverLevel, actor, target.pos(), target.state(), blockEntity);
        }

        String world = FabricEventSupport.worldName(level);
        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "block_break", world,
                target.pos().getX(), target.pos().getY(), target.pos().getZ(), FabricEventSupport.blockData(target.state(), blockEntity)));
        // The break is also written to the block-break cache at the same target coordinates and
        // state as the log entry.
        FabricEventSupport.recordBlockBreakCache(runtime, world, target.pos().getX(), target.pos().getY(), target.pos().getZ(), actor, target.state());
        // Actors starting with "#" (as with the "#entity" fallback used for dragon eggs) leave
        // spread-suppression records at this spot alone; only other actors clear them.
        if (!actor.startsWith("#")) {
            DuplicateSuppression.clearSpreadAt(world, target.pos());
        }
        // A waterlogged block leaves its water behind when broken, so that water gets a log entry
        // of its own.
        if (level instanceof ServerLevel serverLevel && isWaterlogged(target.state())) {
            FabricLiquidEvents.logWaterloggedBlockBreak(serverLevel, actor, target.pos());
        }
        // Ice broken without silk touch is handed to logIceMeltWater; with silk touch, no
        // melt-water entry is made.
        if (level instanceof ServerLevel serverLevel && target.state().is(Blocks.ICE) && !hasSilkTouch(player)) {
            FabricAdjacentBreakSupport.logIceMeltWater(runtime, config, serverLevel, actor, target.pos());
        }
    }

    private static boolean hasSilkTouch(Player player) {
        return FabricEventSupport.hasSilkTouch(player);
    }

    /**
     * Use-block callback. The inspect check runs first, and any non-pass result from it is
     * returned as-is, which stops the use, so nothing gets placed or logged. In every other path
     * this method returns pass and only watches the action. Special interactions, container opens
     * and bucket use are captured before the placement is predicted.
     */
    private static InteractionResult captureBlockPlace(Player player, Level level, InteractionHand hand, BlockHitResult hitResult) {
        InteractionResult inspectResult = inspectBlockUse(player, level, hand, hitResult);
        if (!FabricAdapters.get().isInteractionPass(inspectResult)) {
            return inspectResult;
        }
        if (!(level instanceof ServerLevel serverLevel) || player == null || hand == null || hitResult == null) {
            return pass();
        }

        BlockPos targetPos = hitResult.getBlockPos();
        captureSpecialInteraction(serverLevel, player, hand, hitResult);
        // The state and block entity at the clicked position are read now, before the use changes
        // them.
        FabricContainerEvents.recordPossibleOpen(player, serverLevel, targetPos, serverLevel.getBlockState(targetPos),
                serverLevel.getBlockEntity(targetPos));
        FabricLiquidEvents.captureBucketUse(serverLevel, player, player.getItemInHand(hand), hitResult);

        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, serverLevel);
        if (runtime == null || config == null || !config.blockPlaceEnabled()) {
            return pass();
        }

        String actor = FabricEventSupport.actor(player);
        ItemStack stack = player.getItemInHand(hand);
        // Flint and steel or a fire charge would start fire on the block next to the clicked face.
        // That position is seeded with the player as the igniter, using the default fire state.
        if (stack != null && !stack.isEmpty() && (stack.is(Items.FLINT_AND_STEEL) || stack.is(Items.FIRE_CHARGE))) {
            BlockPos ignitePos = hitResult.getBlockPos().relative(hitResult.getDirection());
            FabricEnvironmentalEvents.seedPlayerFireIgnite(serverLevel, ignitePos, actor, Blocks.FIRE.defaultBlockState());
        }
        BlockState clickedState = serverLevel.getBlockState(hitResult.getBlockPos());
        // Without a block item in hand, nothing can be placed. In that case, only clicks on
        // interaction blocks (as judged by FabricInteractBlocks) are logged.
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof BlockItem)) {
            if (FabricInteractBlocks.isInteractBlock(clickedState)) {
                logInteraction(serverLevel, player, hitResult.getBlockPos(), clickedState);
            }
            return pass();
        }

        // The context is built the same way vanilla places a block. Clicking the top face of stone
        // at (0,64,0) gives (0,65,0) as the place position. If the clicked block can be replaced,
        // such as grass, the clicked position itself is used.
        BlockPlaceContext context = new BlockPlaceContext(player, hand, stack, hitResult);
        if (!context.canPlace()) {
            if (FabricInteractBlocks.isInteractBlock(clickedState)) {
                logInteraction(serverLevel, player, hitResult.getBlockPos(), clickedState);
            }
            return pass();
        }
        BlockPos placePos = context.getClickedPos();
        if (placePos == null) {
            return pass();
        }
        // getStateForPlacement may return null. A null state skips both the blacklist check and
        // the gravity seeding, but the placement is still queued and checked again against the
        // world at flush time.
        BlockState placedState = ((BlockItem) stack.getItem()).getBlock().getStateForPlacement(context);
        if (placedState != null && FabricEventSupport.isBlacklisted(runtime, actor, FabricEventSupport.blockType(placedState))) {
            return pass();
        }
        if (placedState != null) {
            FabricEnvironmentalEvents.seedGravityAttribution(serverLevel, placePos, placedState, actor);
        }
        // The before-state is read here because this callback fires before the item is used. It
        // lets the flush spot a real change and log any block that was replaced.
        BlockState before = serverLevel.getBlockState(placePos);
        // The placement is logged on the next server tick, once the block is actually in the world.
        PENDING_PLACEMENTS.add(new PendingPlacement(serverLevel, placePos.immutable(), before, actor, FabricEventSupport.worldName(serverLevel), stack.copy()));
        return pass();
    }

    /**
     * Trampled farmland is credited only to players. With wheat at (10,64,10) on farmland at
     * (10,63,10), three entries share one timestamp: wheat broken at y=64, farmland broken at
     * y=63, and dirt placed at y=63. The dirt entry appears only when place logging is on. The
     * blacklist is checked for the actor only, not per block type.
     */
    public static void logFarmlandTrample(Entity entity, BlockState state, Level level, BlockPos pos) {
        if (!(entity instanceof Player player) || !(level instanceof ServerLevel serverLevel) || state == null || pos == null || !state.is(Blocks.FARMLAND)) {
            return;
        }
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockBreakEnabled()) {
            return;
        }

        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        String world = FabricEventSupport.worldName(serverLevel);
        long now = System.currentTimeMillis();
        BlockPos above = pos.above();
        BlockState crop = serverLevel.getBlockState(above);
        // Only a non-air block above the farmland is logged as broken along with it.
        if (!crop.isAir() && !crop.is(Blocks.CAVE_AIR)) {
            runtime.log(new LogEntry(now, actor, "block_break", world,
                    above.getX(), above.getY(), above.getZ(), FabricEventSupport.blockData(crop)));
        }
        runtime.log(new LogEntry(now, actor, "block_break", world,
                pos.getX(), pos.getY(), pos.getZ(), FabricEventSupport.blockData(state)));
        if (config.blockPlaceEnabled()) {
            runtime.log(new LogEntry(now, actor, "block_place", world,
                    pos.getX(), pos.getY(), pos.getZ(), FabricEventSupport.blockData(Blocks.DIRT.defaultBlockState())));
        }
    }

    /**
     * A teleporting egg is logged as a break at its old position and a placement at its new one,
     * each gated by its own setting. The actor comes from a recent click on the old position;
     * otherwise it is "#entity".
     */
    public static void logDragonEggTeleport(Level level, BlockPos fromPos, BlockState before, BlockPos toPos, BlockState after) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !(level instanceof ServerLevel serverLevel) || fromPos == null || toPos == null || before == null || after == null) {
            return;
        }

        String actor = resolveDragonEggActor(serverLevel, fromPos);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        String world = FabricEventSupport.worldName(serverLevel);
        long now = System.currentTimeMillis();
        if (config.blockBreakEnabled()) {
            runtime.log(new LogEntry(now, actor, "block_break", world,
                    fromPos.getX(), fromPos.getY(), fromPos.getZ(), FabricEventSupport.blockData(before)));
        }
        if (config.blockPlaceEnabled()) {
            runtime.log(new LogEntry(now, actor, "block_place", world,
                    toPos.getX(), toPos.getY(), toPos.getZ(), FabricEventSupport.blockData(after)));
        }
    }

    /**
     * Flower pot changes depend on the item-transaction setting, not on the block settings.
     * Planting a flower into an empty pot logs a break of the empty-pot state and a placement of
     * the potted state at the same spot. Identical states, or any null argument, log nothing.
     */
    public static void logFlowerPotChange(ServerLevel level, Player player, BlockPos pos, BlockState before, BlockState after) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.itemTransactionsEnabled() || level == null
                || player == null || pos == null || before == null || after == null || before.equals(after)) {
            return;
        }
        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        String world = FabricEventSupport.worldName(level);
        long now = System.currentTimeMillis();
        // Each side is skipped when it is air or when its block type is blacklisted for the actor,
        // so one change can produce zero, one or two entries.
        if (!before.isAir() && !FabricEventSupport.isBlacklisted(runtime, actor, FabricEventSupport.blockType(before))) {
            runtime.log(new LogEntry(now, actor, "block_break", world,
                    pos.getX(), pos.getY(), pos.getZ(), FabricEventSupport.blockData(before)));
        }
        if (!after.isAir() && !FabricEventSupport.isBlacklisted(runtime, actor, FabricEventSupport.blockType(after))) {
            // Only the after-state takes block-entity data, read from the world at this position.
            runtime.log(new LogEntry(now, actor, "block_place", world,
                    pos.getX(), pos.getY(), pos.getZ(), FabricEventSupport.blockData(after, level.getBlockEntity(pos))));
        }
    }

    /**
     * Runs on every use that inspection let through. The clicked state is read once and passed to
     * each capture helper, and each helper checks for its own block type. Container capture runs
     * only when the shelf adapter did not handle the click.
     */
    private static void captureSpecialInteraction(ServerLevel level, Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (level == null || player == null || hand == null || hitResult == null) {
            return;
        }
        BlockPos pos = hitResult.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (state == null || state.isAir()) {
            return;
        }

        recordDragonEggClick(player, level, pos, state);
        if (!captureShelfInteraction(level, player, pos, state, hitResult)) {
            FabricContainerEvents.captureDirectContainerInteraction(level, player, pos, state);
        }
        captureLecternBookPlacement(level, player, hand, pos, state);
        captureCampfireChange(level, player, hand, pos, state);
        captureCakeInteraction(level, player, hand, pos, state);
        captureLightableExtinguish(level, player, hand, pos, state);
        captureSignDecoration(level, player, hand, pos, state);
        captureBrushReveal(level, player, hand, pos, state);
    }

    /**
     * On an uneaten cake (bites 0), a candle in hand turns the click into a candle-cake placement.
     * Any other use of a cake is recorded in InteractCache. Non-server players are ignored.
     */
    private static void captureCakeInteraction(ServerLevel level, Player player, InteractionHand hand, BlockPos pos, BlockState state) {
        if (level == null || !(player instanceof ServerPlayer serverPlayer) || hand == null || pos == null || state == null || !state.is(Blocks.CAKE)) {
            return;
        }
        ItemStack handStack = player.getItemInHand(hand);
        if (state.hasProperty(CakeBlock.BITES)
                && state.getValue(CakeBlock.BITES) == 0
                && handStack != null
                && !handStack.isEmpty()
                && handStack.is(ItemTags.CANDLES)) {
            captureCandleCakePlacement(level, player, pos, state, handStack);
            return;
        }
        InteractCache.recordCake(serverPlayer, pos, state);
    }

    /**
     * The target block id comes from the candle's item id: "minecraft:red_candle" becomes
     * "minecraft:red_candle_cake". The entry is queued only if the block registry holds that id,
     * and the flush logs it only if that block later shows up at the position.
     */
    private static void captureCandleCakePlacement(ServerLevel level, Player player, BlockPos pos, BlockState state, ItemStack candle) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockPlaceEnabled() || level == null || player == null || pos == null || state == null || candle == null || candle.isEmpty()) {
            return;
        }

        Identifier candleId = BuiltInRegistries.ITEM.getKey(candle.getItem());
        if (candleId == null) {
            return;
        }
        Identifier cakeId = Identifier.fromNamespaceAndPath(candleId.getNamespace(), candleId.getPath() + "_cake");
        if (!BuiltInRegistries.BLOCK.containsKey(cakeId)) {
            return;
        }
        PENDING_CANDLE_CAKE_PLACES.add(new PendingCandleCakePlace(level, pos.immutable(), FabricEventSupport.actor(player),
                FabricEventSupport.worldName(level), cakeId.toString()));
    }

    /**
     * Returns whether the platform adapter handled the click as a shelf interaction; true keeps
     * the direct container capture from also running.
     */
    private static boolean captureShelfInteraction(ServerLevel level, Player player, BlockPos pos, BlockState state, BlockHitResult hitResult) {
        return FabricAdapters.get().captureShelfInteraction(level, player, pos, state, hitResult);
    }

    /**
     * Only an empty lectern clicked with a writable or written book is queued. One copy of the
     * book, with count 1, is kept for the later add entry.
     */
    private static void captureLecternBookPlacement(ServerLevel level, Player player, InteractionHand hand, BlockPos pos, BlockState state) {
        if (!state.is(Blocks.LECTERN) || state.getValue(LecternBlock.HAS_BOOK)) {
            return;
        }
        ItemStack stack = player.getItemInHand(hand);
        if (!isLecternBook(stack)) {
            return;
        }
        PENDING_LECTERN_BOOKS.add(new PendingLecternBook(level, pos.immutable(), FabricEventSupport.actor(player), stack.copyWithCount(1),
                FabricEventSupport.worldName(level)));
    }

    /**
     * When a broken lectern's block entity still held a book, the removal of one copy of that book
     * is logged with the source "break". It runs before the lectern's own break entry.
     */
    private static void logLecternBookBreak(ServerLevel level, String actor, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (level == null || actor == null || actor.isBlank() || pos == null || state == null || !state.is(Blocks.LECTERN)
                || !(blockEntity instanceof LecternBlockEntity lectern)) {
            return;
        }
        ItemStack book = lectern.getBook();
        if (!isLecternBook(book)) {
            return;
        }
        // The logged item is a copy of the book with count 1, and the removal is tagged
        // "source=break".
        FabricContainerEvents.logEntityItemChange(actor, level, pos, "minecraft:lectern", book.copyWithCount(1), "remove", 0, "source=break");
    }

    /**
     * Every use of a campfire that has the LIT property is queued with its before-state and one
     * unit of the held item, whatever that item is. The flush decides whether anything changed.
     */
    private static void captureCampfireChange(ServerLevel level, Player player, InteractionHand hand, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof CampfireBlock) || !state.hasProperty(CampfireBlock.LIT)) {
            return;
        }
        ItemStack stack = player.getItemInHand(hand);
        PENDING_CAMPFIRE_CHANGES.add(new PendingCampfireChange(level, pos.immutable(), state, FabricEventSupport.actor(player),
                player instanceof ServerPlayer serverPlayer ? serverPlayer : null, stack == null ? ItemStack.EMPTY : stack.copyWithCount(1), FabricEventSupport.worldName(level)));
    }

    /**
     * Inspect handling for right-clicks. Checks run in this order, and the first that handles the
     * click wins: sign, container (when container logging is on), interaction block, bucket on the
     * clicked block, the position a held block item would occupy, and finally the block next to
     * the clicked face. Returns pass when the player is not inspecting.
     */
    private static InteractionResult inspectBlockUse(Player player, Level level, InteractionHand hand, BlockHitResult hitResult) {
        if (!isInspecting(level, player) || hitResult == null) {
            return pass();
        }
        BlockPos clickedPos = hitResult.getBlockPos();
        BlockState clickedState = level == null || clickedPos == null ? null : level.getBlockState(clickedPos);
        if (isSignBlock(clickedState) && inspectSign(level, player, clickedPos, clickedState)) {
            return success();
        }
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (config != null && config.containerTransactionsEnabled() && FabricContainerEvents.isLikelyContainer(clickedState, level == null || clickedPos == null ? null : level.getBlockEntity(clickedPos))
                && inspectContainer(level, player, clickedPos, clickedState)) {
            return success();
        }
        if (FabricInteractBlocks.isInteractBlock(clickedState) && inspectInteraction(level, player, clickedPos, clickedState)) {
            // For interaction blocks that FabricInteractBlocks marks as safe, the lookup has
            // already run, but pass is returned unless the player is sneaking. That lets the
            // block's normal use go on, and captureBlockPlace continues its own capture for this
            // click.
            return FabricInteractBlocks.isSafeInteractBlock(clickedState) && !player.isShiftKeyDown() ? pass() : success();
        }
        if (hand != null && clickedPos != null) {
            ItemStack useStack = player.getItemInHand(hand);
            if (useStack != null && !useStack.isEmpty() && useStack.getItem() instanceof BucketItem && inspect(level, player, clickedPos, clickedState)) {
                return success();
            }
        }
        if (level instanceof ServerLevel serverLevel && hand != null) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack != null && !stack.isEmpty() && stack.getItem() instanceof BlockItem) {
                // Holding stone and clicking the top of dirt at (0,64,0) inspects (0,65,0), where
                // the stone would land. That spot is often air, and still has a history.
                BlockPlaceContext context = new BlockPlaceContext(player, hand, stack, hitResult);
                BlockPos placePos = context.getClickedPos();
                if (context.canPlace() && placePos != null && inspect(serverLevel, player, placePos, serverLevel.getBlockState(placePos))) {
                    return success();
                }
            }
        }
        // This final fallback inspects the block next to the clicked face, for example fire
        // sitting on top of the clicked block.
        BlockPos adjacentPos = clickedPos == null ? null : clickedPos.relative(hitResult.getDirection());
        if (inspect(level, player, adjacentPos, level == null || adjacentPos == null ? null : level.getBlockState(adjacentPos))) {
            return success();
        }
        return pass();
    }

    /**
     * Pass result from the platform adapter; captureBlockPlace tests results against it with
     * isInteractionPass.
     */
    private static InteractionResult pass() {
        return FabricAdapters.get().interactionPass();
    }

    /**
     * Success result from the platform adapter; returning it from a callback replaces the default
     * handling of the action.
     */
    private static InteractionResult success() {
        return FabricAdapters.get().interactionSuccess();
    }

    /**
     * Logs one block_interaction at the normalised position (a door's lower half). put() always
     * stores the new time, so steady clicking keeps extending the window. With clicks at 0 ms, 300
     * ms and 700 ms, only the first is logged: at 300 ms the gap is 300, and at 700 ms it is 400,
     * both under 500. A negative gap, caused by the clock stepping back, logs again.
     */
    private static void logInteraction(Level level, Player player, BlockPos pos, BlockState state) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.playerInteractionsEnabled()) {
            return;
        }
        if (level == null || level.isClientSide() || player == null || pos == null || state == null || state.isAir()) {
            return;
        }

        BlockPos logPos = normalizeInteractionPos(level, pos, state);
        // The state is read again at the normalised position, so a door is logged with its
        // lower-half state.
        BlockState logState = level.getBlockState(logPos);

        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        String world = FabricEventSupport.worldName(level);
        String key = actor + '|' + world + '|' + logPos.getX() + '|' + logPos.getY() + '|' + logPos.getZ() + '|' + "block_interaction";
        long now = System.currentTimeMillis();
        Long previous = RECENT_INTERACTIONS.put(key, now);
        if (previous != null && now - previous >= 0 && now - previous < INTERACTION_DEDUP_MILLIS) {
            return;
        }

        runtime.log(new LogEntry(now, actor, "block_interaction", world,
                logPos.getX(), logPos.getY(), logPos.getZ(), FabricEventSupport.blockData(logState)));
    }

    /**
     * Both halves of a door map to the lower one. Clicking the top half of an oak door at y=65
     * returns y=64 when the block below has the same type. A non-door block, or a door with no
     * matching block below, keeps its own position.
     */
    private static BlockPos normalizeInteractionPos(Level level, BlockPos pos, BlockState state) {
        if (level == null || pos == null || state == null) {
            return pos;
        }

        String type = FabricEventSupport.blockType(state);
        if (!FabricInteractBlocks.isDoor(type)) {
            return pos;
        }

        BlockPos below = pos.below();
        BlockState belowState = level.getBlockState(below);
        if (type.equals(FabricEventSupport.blockType(belowState))) {
            return below;
        }

        return pos;
    }

    /**
     * Fire sits on the block next to the punched face. Punching the top of netherrack at (0,64,0)
     * checks (0,65,0), and if that is fire or soul fire, it is logged as broken by the player.
     */
    private static void logFirePunch(ServerLevel level, Player player, BlockPos pos, Direction direction) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockBreakEnabled() || player == null || pos == null || direction == null) {
            return;
        }
        BlockPos firePos = pos.relative(direction);
        BlockState fireState = level.getBlockState(firePos);
        if (!fireState.is(Blocks.FIRE) && !fireState.is(Blocks.SOUL_FIRE)) {
            return;
        }
        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "block_break", FabricEventSupport.worldName(level),
                firePos.getX(), firePos.getY(), firePos.getZ(), FabricEventSupport.blockData(fireState)));
    }

    /**
     * A lit lightable block clicked with an empty hand or a shovel is queued with its lit state.
     * The flush logs it only if the block is really unlit afterwards.
     */
    private static void captureLightableExtinguish(ServerLevel level, Player player, InteractionHand hand, BlockPos pos, BlockState state) {
        if (level == null || player == null || hand == null || pos == null || state == null) {
            return;
        }
        if (!FabricAttachableBlockGroups.isLightable(state)) {
            return;
        }
        if (!state.hasProperty(BlockStateProperties.LIT) || !state.getValue(BlockStateProperties.LIT)) {
            return;
        }
        ItemStack stack = player.getItemInHand(hand);
        boolean candleExtinguish = stack == null || stack.isEmpty();
        boolean shovelExtinguish = stack != null && stack.is(ItemTags.SHOVELS);
        if (!candleExtinguish && !shovelExtinguish) {
            return;
        }
        PENDING_LIGHTABLE_CHANGES.add(new PendingLightableChange(level, pos.immutable(), state, FabricEventSupport.actor(player), FabricEventSupport.worldName(level)));
    }

    /**
     * Dye, honeycomb, ink sac or glow ink sac used on a sign that is not waxed is passed to
     * FabricSignEvents; waxed signs and other items are ignored.
     */
    private static void captureSignDecoration(ServerLevel level, Player player, InteractionHand hand, BlockPos pos, BlockState state) {
        if (!(player instanceof ServerPlayer serverPlayer) || hand == null || pos == null || !isSignBlock(state)) {
            return;
        }
        ItemStack stack = player.getItemInHand(hand);
        if (!isSignDecorationItem(stack)) {
            return;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof SignBlockEntity sign) || sign.isWaxed()) {
            return;
        }
        FabricSignEvents.captureDecoration(serverPlayer, pos);
    }

    /**
     * A DyeItem covers every dye colour; honeycomb and both ink sacs are matched one by one.
     */
    private static boolean isSignDecorationItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        return stack.getItem() instanceof DyeItem
                || stack.is(Items.HONEYCOMB)
                || stack.is(Items.INK_SAC)
                || stack.is(Items.GLOW_INK_SAC);
    }

    /**
     * Brushing a brushable block is queued with the block's type and the time. The flush uses them
     * to check whether the block turned into plain sand or gravel.
     */
    private static void captureBrushReveal(ServerLevel level, Player player, InteractionHand hand, BlockPos pos, BlockState state) {
        if (!(player instanceof ServerPlayer serverPlayer) || hand == null || pos == null || state == null
                || !(state.getBlock() instanceof BrushableBlock)) {
            return;
        }
        ItemStack stack = player.getItemInHand(hand);
        if (stack == null || !stack.is(Items.BRUSH)) {
            return;
        }
        PENDING_BRUSH_REVEALS.add(new PendingBrushReveal(level, pos.immutable(), FabricEventSupport.actor(serverPlayer),
                FabricEventSupport.blockType(state), FabricEventSupport.worldName(level), System.currentTimeMillis()));
    }

    /**
     * Returns true when this request has been handled, which cancels the player's action; a
     * duplicate within 250 ms also counts as handled. Returns false, so the action goes ahead,
     * when the player is not inspecting or has lost the inspect permission. Two-part blocks are
     * looked up at the position and state from normalizeInspectTarget, and the block type is
     * lowercased before it is passed to the lookup.
     */
    private static boolean inspect(Level level, Player player, BlockPos pos, BlockState state) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null || !(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer) || pos == null) {
            return false;
        }
        if (!runtime.inspectManager().isInspecting(player.getStringUUID())) {
            return false;
        }
        FabricPlatformSender sender = inspectSender(runtime, serverPlayer);
        if (sender == null) {
            return false;
        }
        FabricDoubleBlockSupport.BlockTarget target = FabricDoubleBlockSupport.normalizeInspectTarget(level, pos, state);
        BlockPos lookupPos = target.pos();
        BlockState lookupState = target.state();
        if (lookupPos == null) {
            return false;
        }
        String world = FabricEventSupport.worldName(level);
        if (recentlyInspected(player.getStringUUID(), world, lookupPos)) {
            return true;
        }
        // A null lookup state gives the type "unknown" instead of failing.
        String type = lookupState == null ? "unknown" : FabricEventSupport.blockType(lookupState);
        INSPECT_LOOKUP.inspect(sender,
                world,
                lookupPos.getX(), lookupPos.getY(), lookupPos.getZ(),
                type.toLowerCase(Locale.ROOT));
        // Once the lookup is started, the target and its six face neighbours are refreshed for the
        // player.
        refreshInspectBlocks(sender, serverLevel, lookupPos);
        return true;
    }

    /**
     * Same flow as inspect, but it runs a container lookup at the clicked position with no
     * two-part normalisation. It also returns false when container logging is off.
     */
    private static boolean inspectContainer(Level level, Player player, BlockPos pos, BlockState state) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null || !(level instanceof ServerLevel) || !(player instanceof ServerPlayer serverPlayer) || pos == null) {
            return false;
        }
        if (!runtime.inspectManager().isInspecting(player.getStringUUID())) {
            return false;
        }
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (config == null || !config.containerTransactionsEnabled()) {
            return false;
        }
        FabricPlatformSender sender = inspectSender(runtime, serverPlayer);
        if (sender == null) {
            return false;
        }
        String world = FabricEventSupport.worldName(level);
        if (recentlyInspected(player.getStringUUID(), world, pos)) {
            return true;
        }
        String type = state == null ? "unknown" : FabricEventSupport.blockType(state);
        INSPECT_LOOKUP.inspectContainer(sender, world, pos.getX(), pos.getY(), pos.getZ(), type.toLowerCase(Locale.ROOT));
        if (level instanceof ServerLevel serverLevel) {
            refreshInspectBlocks(sender, serverLevel, pos);
        }
        return true;
    }

    /**
     * Same flow as inspect, including two-part normalisation, but it runs an interaction lookup.
     */
    private static boolean inspectInteraction(Level level, Player player, BlockPos pos, BlockState state) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null || !(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer) || pos == null) {
            return false;
        }
        if (!runtime.inspectManager().isInspecting(player.getStringUUID())) {
            return false;
        }
        FabricPlatformSender sender = inspectSender(runtime, serverPlayer);
        if (sender == null) {
            return false;
        }
        FabricDoubleBlockSupport.BlockTarget target = FabricDoubleBlockSupport.normalizeInspectTarget(level, pos, state);
        BlockPos lookupPos = target.pos();
        BlockState lookupState = target.state();
        if (lookupPos == null) {
            return false;
        }
        String world = FabricEventSupport.worldName(level);
        if (recentlyInspected(player.getStringUUID(), world, lookupPos)) {
            return true;
        }
        String type = lookupState == null ? "unknown" : FabricEventSupport.blockType(lookupState);
        INSPECT_LOOKUP.inspectInteraction(sender,
                world,
                lookupPos.getX(), lookupPos.getY(), lookupPos.getZ(),
                type.toLowerCase(Locale.ROOT));
        refreshInspectBlocks(sender, serverLevel, lookupPos);
        return true;
    }

    /**
     * Same flow as inspectContainer, with a sign lookup at the clicked position.
     */
    private static boolean inspectSign(Level level, Player player, BlockPos pos, BlockState state) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null || !(level instanceof ServerLevel) || !(player instanceof ServerPlayer serverPlayer) || pos == null) {
            return false;
        }
        if (!runtime.inspectManager().isInspecting(player.getStringUUID())) {
            return false;
        }
        FabricPlatformSender sender = inspectSender(runtime, serverPlayer);
        if (sender == null) {
            return false;
        }
        String world = FabricEventSupport.worldName(level);
        if (recentlyInspected(player.getStringUUID(), world, pos)) {
            return true;
        }
        String type = state == null ? "unknown" : FabricEventSupport.blockType(state);
        INSPECT_LOOKUP.inspectSign(sender, world, pos.getX(), pos.getY(), pos.getZ(), type.toLowerCase(Locale.ROOT));
        if (level instanceof ServerLevel serverLevel) {
            refreshInspectBlocks(sender, serverLevel, pos);
        }
        return true;
    }

    /**
     * Builds a sender from the player's command source on every call. If the "coreprotect.inspect"
     * check fails (the false argument is passed to Permissions.has), the player is told, inspect
     * mode is turned off for them, and null is returned.
     */
    private static FabricPlatformSender inspectSender(CoreProtectRuntime runtime, ServerPlayer player) {
        if (runtime == null || player == null) {
            return null;
        }
        FabricPlatformSender sender = new FabricPlatformSender(McBridge.commandSource(player));
        if (!Permissions.has(sender, "coreprotect.inspect", false)) {
            // Players who lost the permission are taken out of inspect mode.
            runtime.inspectManager().disable(player.getStringUUID());
            sender.sendMessage(Messages.noPermission());
            return null;
        }
        return sender;
    }

    /**
     * Refreshes seven positions: the block itself and one step north, south, east, west, up and
     * down.
     */
    private static void refreshInspectBlocks(FabricPlatformSender sender, ServerLevel level, BlockPos pos) {
        if (sender == null || level == null || pos == null) {
            return;
        }
        sender.refreshBlock(level, pos);
        sender.refreshBlock(level, pos.north());
        sender.refreshBlock(level, pos.south());
        sender.refreshBlock(level, pos.east());
        sender.refreshBlock(level, pos.west());
        sender.refreshBlock(level, pos.above());
        sender.refreshBlock(level, pos.below());
    }

    /**
     * Any block type ending in "_sign" matches, which already covers wall, hanging and
     * wall-hanging signs; air and null never match.
     */
    private static boolean isSignBlock(BlockState state) {
        if (state == null || state.isAir()) {
            return false;
        }
        String type = FabricEventSupport.blockType(state);
        return type.endsWith("_sign")
                || type.endsWith("_wall_sign")
                || type.endsWith("_hanging_sign")
                || type.endsWith("_wall_hanging_sign");
    }

    /**
     * Quick check used by inspectBlockUse. It does not check permission; the individual inspect
     * methods do that through inspectSender.
     */
    private static boolean isInspecting(Level level, Player player) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        return runtime != null && level instanceof ServerLevel && player instanceof ServerPlayer
                && runtime.inspectManager().isInspecting(player.getStringUUID());
    }

    /**
     * Trace: an inspect at t=1000 has no earlier entry, returns false and runs a lookup. At t=1100
     * the gap is 100, so it returns true and stores 1100. At t=1400 the purge removes the entry,
     * because 300 > 250, so a new lookup runs.
     */
    private static boolean recentlyInspected(String identity, String world, BlockPos pos) {
        long now = System.currentTimeMillis();
        RECENT_INSPECTS.entrySet().removeIf(entry -> now - entry.getValue() > INSPECT_DEDUP_MILLIS);
        String key = identity + '|' + world + '|' + pos.getX() + '|' + pos.getY() + '|' + pos.getZ();
        Long previous = RECENT_INSPECTS.put(key, now);
        return previous != null && now - previous >= 0 && now - previous < INSPECT_DEDUP_MILLIS;
    }

    /**
     * Drains queued placements, comparing the world now with the captured before-state. The logged
     * set lives for one call only, so several entries for the same actor and block within one tick
     * log once. A replaced non-air block is logged as broken before the placement.
     */
    private static void flushPendingPlacements() {
        int processed = 0;
        Set<String> logged = new LinkedHashSet<>();
        while (processed++ < MAX_PENDING_PLACEMENTS_PER_TICK) {
            PendingPlacement pending = PENDING_PLACEMENTS.poll();
            if (pending == null) {
                return;
            }
            BlockPos logPos = pending.pos();
            BlockState after = pending.level().getBlockState(logPos);
            // Air at the position means the placement never happened, for example because vanilla
            // rejected it.
            if (after == null || after.isAir()) {
                continue;
            }
            // An unchanged state, or a change that another queue or rule covers, is not logged as
            // a placement.
            if (sameState(pending.before(), after) || shouldSkipPlacement(pending, after)) {
                continue;
            }
            // Two-block-tall blocks are logged at their lower half.
            if (FabricDoubleBlockSupport.isBisected(after) && after.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                    && after.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER
                    && !(after.getBlock() instanceof StairBlock)
                    && !(after.getBlock() instanceof TrapDoorBlock)) {
                // Stair and trapdoor blocks are never moved down. When the lower half is missing,
                // the entry is dropped.
                logPos = logPos.below();
                after = pending.level().getBlockState(logPos);
                if (after == null || after.isAir()) {
                    continue;
                }
            }
            String key = pending.actor() + '|' + pending.world() + '|' + logPos.getX() + '|' + logPos.getY() + '|' + logPos.getZ();
            if (!logged.add(key)) {
                continue;
            }
            CoreProtectRuntime runtime = FabricEventSupport.runtime();
            // The runtime and config are looked up by world name at flush time, so a settings
            // change between click and tick takes effect.
            CoreProtectConfig config = FabricEventSupport.config(runtime, pending.world());
            if (runtime == null || config == null || !config.blockPlaceEnabled() || FabricEventSupport.isBlacklisted(runtime, pending.actor(), FabricEventSupport.blockType(after))) {
                continue;
            }
            BlockState before = pending.before();
            // Placing stone into a water source logs the water as broken first. The before-state's
            // own blacklist check and the break setting decide whether that entry is written.
            if (before != null && !before.isAir() && config.blockBreakEnabled()
                    && !FabricEventSupport.isBlacklisted(runtime, pending.actor(), FabricEventSupport.blockType(before))) {
                runtime.log(new LogEntry(System.currentTimeMillis(), pending.actor(), "block_break", pending.world(),
                        logPos.getX(), logPos.getY(), logPos.getZ(), FabricEventSupport.blockData(before)));
            }
            runtime.log(new LogEntry(System.currentTimeMillis(), pending.actor(), "block_place", pending.world(),
                    logPos.getX(), logPos.getY(), logPos.getZ(), placementBlockData(pending.level(), logPos, after, before)));
            // The placement cache gets the same coordinates and after-state as the log entry.
            FabricEventSupport.recordBlockPlacementCache(runtime, pending.world(), logPos.getX(), logPos.getY(), logPos.getZ(), pending.actor(), after);
            // A newly placed sign also gets its text logged at the final position.
            if (isSignBlock(after)) {
                FabricSignEvents.logPlaceAt(pending.level(), pending.actor(), logPos);
            }
        }
    }

    /**
     * Three cases are skipped. Lectern to lectern is a book being placed, handled by the lectern
     * queue. Fire that appeared while the held item was not a fire block item (flint and steel,
     * for example) was seeded as ignition instead. A lightable block of the same type whose LIT
     * value flipped is handled by the lightable queue.
     */
    private static boolean shouldSkipPlacement(PendingPlacement pending, BlockState after) {
        BlockState before = pending.before();
        if (before != null && before.is(Blocks.LECTERN) && after.is(Blocks.LECTERN)) {
            return true;
        }
        if (isFireBlock(after) && pending.stack() != null && !isFireBlockItem(pending.stack())) {
            return true;
        }
        if (FabricAttachableBlockGroups.isLightable(before) && FabricAttachableBlockGroups.isLightable(after)
                && before.getBlock() == after.getBlock()
                && before.hasProperty(BlockStateProperties.LIT) && after.hasProperty(BlockStateProperties.LIT)
                && before.getValue(BlockStateProperties.LIT) != after.getValue(BlockStateProperties.LIT)) {
            return true;
        }
        return false;
    }

    /**
     * When the block replaced water and the new state has a WATERLOGGED property, the logged state
     * is forced to waterlogged=true. Block-entity data is read from the world at the position.
     */
    private static String placementBlockData(ServerLevel level, BlockPos pos, BlockState after, BlockState before) {
        if (before != null && before.is(Blocks.WATER) && after.hasProperty(BlockStateProperties.WATERLOGGED)) {
            BlockState waterlogged = after.setValue(BlockStateProperties.WATERLOGGED, true);
            return FabricEventSupport.blockData(waterlogged, level.getBlockEntity(pos));
        }
        return FabricEventSupport.blockData(after, level.getBlockEntity(pos));
    }

    private static boolean isFireBlock(BlockState state) {
        return state != null && (state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE));
    }

    /**
     * True only for a block item whose block is fire or soul fire; any other item, or a missing
     * stack, gives false.
     */
    private static boolean isFireBlockItem(ItemStack stack) {
        if (stack == null || !(stack.getItem() instanceof BlockItem blockItem)) {
            return false;
        }
        return blockItem.getBlock() == Blocks.FIRE || blockItem.getBlock() == Blocks.SOUL_FIRE;
    }

    /**
     * Snapshots the 26 non-centre neighbours in the 3x3x3 cube around a broken block, keeping only
     * non-air ones. betweenClosed reuses one mutable position while it iterates, so immutable() is
     * needed before storing each one. Nothing is queued if every neighbour is air or either
     * setting is off.
     */
    private static void captureNaturalBreakCandidates(Level level, Player player, BlockPos brokenPos) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.naturalBreakEnabled() || !config.blockBreakEnabled()) {
            return;
        }
        if (!(level instanceof ServerLevel serverLevel) || player == null || brokenPos == null) {
            return;
        }
        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        List<NaturalBreakCandidate> candidates = new ArrayList<>();
        for (BlockPos candidatePos : BlockPos.betweenClosed(brokenPos.offset(-1, -1, -1), brokenPos.offset(1, 1, 1))) {
            if (candidatePos.equals(brokenPos)) {
                continue;
            }
            BlockState candidateState = serverLevel.getBlockState(candidatePos);
            if (candidateState != null && !candidateState.isAir()) {
                candidates.add(new NaturalBreakCandidate(candidatePos.immutable(), candidateState));
            }
        }
        if (!candidates.isEmpty()) {
            PENDING_NATURAL_BREAKS.add(new PendingNaturalBreak(serverLevel, actor, FabricEventSupport.worldName(serverLevel), candidates));
        }
    }

    /**
     * A neighbour counts as broken along with the block when it is air or null now. Secondary
     * halves are skipped, and the rest are normalised so a two-part block logs once. Every entry
     * from one snapshot shares one timestamp. Entries are deduplicated per actor and position
     * across all snapshots drained in this call.
     */
    private static void flushPendingNaturalBreaks() {
        int processed = 0;
        Set<String> logged = new LinkedHashSet<>();
        while (processed++ < MAX_PENDING_NATURAL_BREAKS_PER_TICK) {
            PendingNaturalBreak pending = PENDING_NATURAL_BREAKS.poll();
            if (pending == null) {
                return;
            }
            CoreProtectRuntime runtime = FabricEventSupport.runtime();
            CoreProtectConfig config = FabricEventSupport.config(runtime, pending.world());
            if (runtime == null || config == null || !config.naturalBreakEnabled() || !config.blockBreakEnabled()
                    || FabricEventSupport.isBlacklisted(runtime, pending.actor())) {
                continue;
            }
            long now = System.currentTimeMillis();
            for (NaturalBreakCandidate candidate : pending.candidates()) {
                BlockState after = pending.level().getBlockState(candidate.pos());
                if (after != null && !after.isAir()) {
                    continue;
                }
                if (FabricDoubleBlockSupport.isSecondaryHalf(candidate.state())) {
                    continue;
                }
                FabricDoubleBlockSupport.BlockTarget target = FabricDoubleBlockSupport.normalizeBreakTarget(pending.level(), candidate.pos(), candidate.state());
                if (target == null || target.pos() == null || target.state() == null || target.state().isAir()) {
                    continue;
                }
                String key = pending.actor() + '|' + pending.world() + '|' + target.pos().getX() + '|' + target.pos().getY() + '|' + target.pos().getZ();
                if (!logged.add(key)) {
                    continue;
                }
                runtime.log(new LogEntry(now, pending.actor(), "block_break", pending.world(),
                        target.pos().getX(), target.pos().getY(), target.pos().getZ(), FabricEventSupport.blockData(target.state())));
            }
        }
    }

    /**
     * The add is logged only if the lectern now holds a writable or written book. The queued copy
     * is what gets logged, not the book read back from the block entity.
     */
    private static void flushPendingLecternBooks() {
        int processed = 0;
        while (processed++ < MAX_PENDING_SPECIAL_BLOCKS_PER_TICK) {
            PendingLecternBook pending = PENDING_LECTERN_BOOKS.poll();
            if (pending == null) {
                return;
            }
            CoreProtectRuntime runtime = FabricEventSupport.runtime();
            CoreProtectConfig config = FabricEventSupport.config(runtime, pending.world());
            if (runtime == null || config == null || !config.containerTransactionsEnabled() || FabricEventSupport.isBlacklisted(runtime, pending.actor())) {
                continue;
            }
            BlockEntity blockEntity = pending.level().getBlockEntity(pending.pos());
            if (blockEntity instanceof LecternBlockEntity lectern && isLecternBook(lectern.getBook())) {
                FabricContainerEvents.logEntityItemChange(pending.actor(), pending.level(), pending.pos(), "minecraft:lectern", pending.book(), "add");
            }
        }
    }

    /**
     * Logged only when the block is still lightable and now has LIT=false. The recorded state is
     * the before-state with LIT switched off, or the current state when the before-state has no
     * LIT property. It is logged as a placement.
     */
    private static void flushPendingLightableChanges() {
        int processed = 0;
        while (processed++ < MAX_PENDING_SPECIAL_BLOCKS_PER_TICK) {
            PendingLightableChange pending = PENDING_LIGHTABLE_CHANGES.poll();
            if (pending == null) {
                return;
            }
            BlockState after = pending.level().getBlockState(pending.pos());
            if (after == null || !FabricAttachableBlockGroups.isLightable(after)
                    || !after.hasProperty(BlockStateProperties.LIT)
                    || after.getValue(BlockStateProperties.LIT)) {
                continue;
            }
            CoreProtectRuntime runtime = FabricEventSupport.runtime();
            CoreProtectConfig config = FabricEventSupport.config(runtime, pending.world());
            if (runtime == null || config == null || !config.blockPlaceEnabled() || FabricEventSupport.isBlacklisted(runtime, pending.actor())) {
                continue;
            }
            BlockState unlit = after;
            if (pending.before().hasProperty(BlockStateProperties.LIT)) {
                unlit = pending.before().setValue(BlockStateProperties.LIT, false);
            }
            runtime.log(new LogEntry(System.currentTimeMillis(), pending.actor(), "block_place", pending.world(),
                    pending.pos().getX(), pending.pos().getY(), pending.pos().getZ(), FabricEventSupport.blockData(unlit)));
        }
    }

    /**
     * Entries younger than 100 ms are put back at the tail, and draining stops for this tick.
     * Without that return, the same re-added entry could be polled again and again within one
     * call.
     */
    private static void flushPendingBrushReveals() {
        int processed = 0;
        while (processed++ < MAX_PENDING_SPECIAL_BLOCKS_PER_TICK) {
            PendingBrushReveal pending = PENDING_BRUSH_REVEALS.poll();
            if (pending == null) {
                return;
            }
            // Too recent to judge; put it back and retry on a later tick.
            if (System.currentTimeMillis() - pending.time() < 100L) {
                PENDING_BRUSH_REVEALS.add(pending);
                return;
            }
            BlockState after = pending.level().getBlockState(pending.pos());
            // The block must have changed type. Brushing that leaves it unchanged, or turns it to
            // air, logs nothing.
            if (after == null || after.isAir() || pending.beforeType().equals(FabricEventSupport.blockType(after))) {
                continue;
            }
            String revealed = FabricEventSupport.blockType(after);
            // Only plain sand or gravel counts as a finished reveal.
            if (!"minecraft:sand".equals(revealed) && !"minecraft:gravel".equals(revealed)) {
                continue;
            }
            String cooldownKey = pending.actor() + '|' + pending.world() + '|' + pending.pos().getX() + '|' + pending.pos().getY() + '|' + pending.pos().getZ();
            BrushRevealCooldown previous = SUSPICIOUS_BRUSH_COOLDOWNS.get(cooldownKey);
            long now = System.currentTimeMillis();
            if (previous != null && now - previous.time() < 5000L && pending.pos().equals(previous.pos())) {
                continue;
            }
            // The cooldown time is stored before the config and blacklist checks, so a reveal that
            // is not logged still starts the 5000 ms cooldown.
            SUSPICIOUS_BRUSH_COOLDOWNS.put(cooldownKey, new BrushRevealCooldown(pending.pos(), now));
            CoreProtectRuntime runtime = FabricEventSupport.runtime();
            CoreProtectConfig config = FabricEventSupport.config(runtime, pending.world());
            if (runtime == null || config == null || !config.blockPlaceEnabled() || FabricEventSupport.isBlacklisted(runtime, pending.actor())) {
                continue;
            }
            runtime.log(new LogEntry(now, pending.actor(), "block_place", pending.world(),
                    pending.pos().getX(), pending.pos().getY(), pending.pos().getZ(), FabricEventSupport.blockData(after)));
        }
    }

    /**
     * Logged only if the block at the position now has the expected candle-cake type; its
     * block-entity data is included.
     */
    private static void flushPendingCandleCakePlaces() {
        int processed = 0;
        while (processed++ < MAX_PENDING_SPECIAL_BLOCKS_PER_TICK) {
            PendingCandleCakePlace pending = PENDING_CANDLE_CAKE_PLACES.poll();
            if (pending == null) {
                return;
            }
            BlockState after = pending.level().getBlockState(pending.pos());
            if (after == null || !pending.targetType().equals(FabricEventSupport.blockType(after))) {
                continue;
            }
            CoreProtectRuntime runtime = FabricEventSupport.runtime();
            CoreProtectConfig config = FabricEventSupport.config(runtime, pending.world());
            if (runtime == null || config == null || !config.blockPlaceEnabled() || FabricEventSupport.isBlacklisted(runtime, pending.actor())) {
                continue;
            }
            runtime.log(new LogEntry(System.currentTimeMillis(), pending.actor(), "block_place", pending.world(),
                    pending.pos().getX(), pending.pos().getY(), pending.pos().getZ(), FabricEventSupport.blockData(after, pending.level().getBlockEntity(pending.pos()))));
        }
    }

    /**
     * Any state change at a campfire is logged as a placement of the new state when place logging
     * is on. If it went from unlit to lit and a player and item were captured, a drop of that one
     * item is also logged at the campfire's position.
     */
    private static void flushPendingCampfireChanges() {
        int processed = 0;
        while (processed++ < MAX_PENDING_SPECIAL_BLOCKS_PER_TICK) {
            PendingCampfireChange pending = PENDING_CAMPFIRE_CHANGES.poll();
            if (pending == null) {
                return;
            }
            BlockState after = pending.level().getBlockState(pending.pos());
            if (after == null || !(after.getBlock() instanceof CampfireBlock) || !after.hasProperty(CampfireBlock.LIT) || sameState(pending.before(), after)) {
                continue;
            }
            // The before-state is known to have LIT, because captureCampfireChange queues only
            // campfires that have the property.
            boolean wasLit = pending.before().getValue(CampfireBlock.LIT);
            boolean isLit = after.getValue(CampfireBlock.LIT);
            CoreProtectRuntime runtime = FabricEventSupport.runtime();
            CoreProtectConfig config = FabricEventSupport.config(runtime, pending.world());
            if (runtime == null || config == null || FabricEventSupport.isBlacklisted(runtime, pending.actor())) {
                continue;
            }
            if (config.blockPlaceEnabled()) {
                runtime.log(new LogEntry(System.currentTimeMillis(), pending.actor(), "block_place", pending.world(),
                        pending.pos().getX(), pending.pos().getY(), pending.pos().getZ(), FabricEventSupport.blockData(after)));
            }
            if (!wasLit && isLit && pending.player() != null && pending.sourceItem() != null && !pending.sourceItem().isEmpty()) {
                FabricItemEvents.logDropAt(pending.player(), pending.level(), pending.pos(), pending.sourceItem());
            }
        }
    }

    private static void recordDragonEggClick(Player player, Level level, BlockPos pos) {
        if (level == null || pos == null) {
            return;
        }
        // The state is read here so the attack callback can share the egg check in the
        // four-argument version.
        recordDragonEggClick(player, level, pos, level.getBlockState(pos));
    }

    /**
     * Any click on a dragon egg, from attack or use, overwrites the entry for that spot with the
     * player and the current time. Client-side levels are ignored.
     */
    private static void recordDragonEggClick(Player player, Level level, BlockPos pos, BlockState state) {
        if (player == null || level == null || level.isClientSide() || pos == null
                || state == null || !state.is(Blocks.DRAGON_EGG)) {
            return;
        }
        DRAGON_EGG_CLICKS.put(locationKey(FabricEventSupport.worldName(level), pos),
                new DragonEggClick(FabricEventSupport.actor(player), System.currentTimeMillis()));
    }

    /**
     * The entry is removed, so one click credits at most one teleport. With a click at t=5000, a
     * teleport at t=5600 (gap 600) is credited to the player. At t=6200 (gap 1200), or with a
     * negative gap, the actor is "#entity".
     */
    private static String resolveDragonEggActor(ServerLevel level, BlockPos pos) {
        DragonEggClick click = DRAGON_EGG_CLICKS.remove(locationKey(FabricEventSupport.worldName(level), pos));
        long now = System.currentTimeMillis();
        if (click != null && now - click.updatedAt() >= 0 && now - click.updatedAt() <= DRAGON_EGG_CLICK_TTL_MILLIS) {
            return click.actor();
        }
        return "#entity";
    }

    private static void cleanupDragonEggClicks() {
        long now = System.currentTimeMillis();
        // Entries older than the TTL are dropped on every tick, so clicks that never led to a
        // teleport do not pile up.
        DRAGON_EGG_CLICKS.entrySet().removeIf(entry -> now - entry.getValue().updatedAt() > DRAGON_EGG_CLICK_TTL_MILLIS);
    }

    private static boolean isLecternBook(ItemStack stack) {
        // Only writable and written books count as lectern books; anything else, empty stacks and
        // null give false.
        return stack != null && !stack.isEmpty() && (stack.is(Items.WRITABLE_BOOK) || stack.is(Items.WRITTEN_BOOK));
    }

    /**
     * Key format "world|x|y|z", shared by the dragon-egg click record and its lookup.
     */
    private static String locationKey(String world, BlockPos pos) {
        return world + '|' + pos.getX() + '|' + pos.getY() + '|' + pos.getZ();
    }

    /**
     * The identity test covers two nulls. A null before-state with a non-null after-state is a
     * change.
     */
    private static boolean sameState(BlockState before, BlockState after) {
        if (before == after) {
            return true;
        }
        return before != null && before.equals(after);
    }

    private static boolean isWaterlogged(BlockState state) {
        // True only when the state has a WATERLOGGED property and it is set; a missing property
        // gives false.
        return state != null && state.hasProperty(BlockStateProperties.WATERLOGGED)
                && state.getValue(BlockStateProperties.WATERLOGGED);
    }

    /**
     * The before-state is the world state at the place position at click time; the stack is a copy
     * of the held item.
     */
    private record PendingPlacement(ServerLevel level, BlockPos pos, BlockState before, String actor, String world, ItemStack stack) {
    }

    /**
     * One snapshot: the actor of the break plus every non-air neighbour captured before the break.
     */
    private record PendingNaturalBreak(ServerLevel level, String actor, String world, List<NaturalBreakCandidate> candidates) {
    }

    private record NaturalBreakCandidate(BlockPos pos, BlockState state) {
    }

    /**
     * The book is a count-1 copy taken when the lectern was clicked.
     */
    private record PendingLecternBook(ServerLevel level, BlockPos pos, String actor, ItemStack book, String world) {
    }

    /**
     * The player is null when the user was not a server player, and then no item drop is logged;
     * sourceItem is a count-1 copy of the held item or EMPTY.
     */
    private record PendingCampfireChange(ServerLevel level, BlockPos pos, BlockState before, String actor, ServerPlayer player, ItemStack sourceItem, String world) {
    }

    /**
     * Actor string and capture time in milliseconds, checked against DRAGON_EGG_CLICK_TTL_MILLIS.
     */
    private record DragonEggClick(String actor, long updatedAt) {
    }

    /**
     * The before-state keeps the lit state from the click; the flush switches LIT off on it for
     * the logged state.
     */
    private record PendingLightableChange(ServerLevel level, BlockPos pos, BlockState before, String actor, String world) {
    }

    /**
     * The time is the capture time in milliseconds, used for the 100 ms wait before the flush
     * judges the block.
     */
    private record PendingBrushReveal(ServerLevel level, BlockPos pos, String actor, String beforeType, String world, long time) {
    }

    /**
     * The target type is the candle-cake block id that must be present at flush time.
     */
    private record PendingCandleCakePlace(ServerLevel level, BlockPos pos, String actor, String world, String targetType) {
    }

    /**
     * Position and time of the last logged reveal for one cooldown key.
     */
    private record BrushRevealCooldown(BlockPos pos, long time) {
    }
}
