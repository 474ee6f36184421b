/*
 * Records water and lava changes from buckets, dispensers, waterlogged block breaks and fluid
 * spread, and credits the spread to whoever placed the source. A bucket use is stored as a
 * before-snapshot in a queue. An end-of-tick handler later compares that snapshot with the live
 * world, logs the differences, and retries uses that show no change yet. Sources that get logged
 * are kept in a shared map holding an actor, known positions and an expiry time. Spread events and
 * block-form lookups search that map for an actor, and spread adds the positions it reaches. A
 * second map of timestamps drops identical log entries repeated within one second, and register
 * must run for the queue to be drained.
 */
package net.coreprotect.event;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.database.BlockPlacementCache;
import net.coreprotect.fabric.McBridge;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.DuplicateSuppression;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

public final class FabricLiquidEvents {

    /**
     * A radius of 1 gives a 3x3x3 cube, and two are built, one around the hit block and one around
     * its face neighbour. They overlap by 18 positions, so 27 + 27 - 18 = 36 blocks are compared
     * per bucket use.
     */
    private static final int DIRECT_RADIUS = 1;
    /**
     * A radius of 6 gives a 13x13x13 cube, so 2197 block states are snapshotted for every bucket
     * use.
     */
    private static final int EXISTING_SCAN_RADIUS = 6;
    private static final int MAX_PENDING_PER_TICK = 512;
    /**
     * A use is retried while attempts + 1 < 5, so attempts 0 through 4 run and a use is processed
     * at most five times before it is dropped.
     */
    private static final int MAX_PENDING_ATTEMPTS = 5;
    /**
     * The expiry is set once when a source is seeded and is never pushed back by later spread, so
     * attribution ends 15 seconds after placement.
     */
    private static final long FLOW_ATTRIBUTION_WINDOW_MILLIS = 15_000L;
    private static final long DEDUP_WINDOW_MILLIS = 1_000L;
    /**
     * Filled by captureBucketUse from any thread and drained only by the tick handler.
     */
    private static final Queue<PendingBucketUse> PENDING_BUCKET_USES = new ConcurrentLinkedQueue<PendingBucketUse>();
    /**
     * Keyed by world|x|y|z of the source block, so seeding the same position again replaces the
     * earlier actor and resets the known set.
     */
    private static final Map<String, ActiveFluidSource> ACTIVE_SOURCES = new ConcurrentHashMap<String, ActiveFluidSource>();
    /**
     * Maps the full dedup key built in logLiquid to the time that entry was last logged; cleanup
     * removes keys older than the dedup window.
     */
    private static final Map<String, Long> RECENT_LOGS = new ConcurrentHashMap<String, Long>();

    private FabricLiquidEvents() {
    }

    /**
     * Without this hook, queued bucket uses are never processed and expired sources are pruned
     * only when blockFormActor runs.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(FabricLiquidEvents::tick);
    }

    /**
     * Does nothing when bucket logging is off, when any argument is missing, when the item is not
     * a bucket, or when the actor is blacklisted.
     */
    public static void captureBucketUse(ServerLevel level, Player player, ItemStack stack, BlockHitResult hitResult) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.bucketLoggingEnabled()) {
            return;
        }
        if (level == null || player == null || stack == null || stack.isEmpty() || hitResult == null
                || !(stack.getItem() instanceof BucketItem bucket)) {
            return;
        }
        // A bucket holding no water or lava, such as an empty bucket, maps to null and is treated
        // as a scoop (removal).
        FluidKind bucketFluid = kindFromFluid(McBridge.bucketContent(bucket));
        boolean removal = bucketFluid == null;

        BlockPos base = hitResult.getBlockPos();
        if (base == null) {
            return;
        }
        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        // Snapshot the area now; the resulting changes are compared on a later tick
        Map<BlockPos, BlockState> directBefore = snapshot(level, directCandidates(base, hitResult.getDirection()));
        Map<BlockPos, BlockState> nearbyBefore = snapshot(level, cube(base, EXISTING_SCAN_RADIUS));
        // Both maps are shared unchanged through every retry, so each attempt compares against the
        // state from the moment of the click.
        PENDING_BUCKET_USES.add(new PendingBucketUse(level, actor, FabricEventSupport.worldName(level), bucketFluid, removal, directBefore, nearbyBefore, 0));
    }

    /**
     * The known set starts with only the source position, so spread is credited only from that
     * block or from blocks touching it. Non-fluid states, blank actors and null inputs are
     * ignored.
     */
    public static void seedSpreadSource(ServerLevel level, String actor, BlockPos pos, BlockState state) {
        FluidKind kind = kindFromState(state);
        if (level == null || actor == null || actor.isBlank() || pos == null || kind == null) {
            return;
        }
        Set<BlockPos> known = new HashSet<BlockPos>();
        BlockPos sourcePos = pos.immutable();
        known.add(sourcePos);
        ACTIVE_SOURCES.put(sourceKey(FabricEventSupport.worldName(level), pos), new ActiveFluidSource(level, actor, FabricEventSupport.worldName(level), kind, known, System.currentTimeMillis() + FLOW_ATTRIBUTION_WINDOW_MILLIS));
    }

    /**
     * Logs a water source placement by the breaker at the broken position and seeds it, so the
     * water that spreads out afterwards is credited to the same actor. No config flag is checked
     * here.
     */
    public static void logWaterloggedBlockBreak(ServerLevel level, String actor, BlockPos pos) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null || level == null || actor == null || actor.isBlank() || pos == null || FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        BlockState water = Blocks.WATER.defaultBlockState();
        String world = FabricEventSupport.worldName(level);
        logLiquid(runtime, actor, "block_place", world, pos, water);
        seedSpreadSource(level, actor, pos, water);
    }

    /**
     * Finds who caused water or lava to form obsidian, cobblestone or concrete at pos, or returns
     * null. It checks the four horizontal neighbours in the placement cache first, then falls back
     * to active sources that contain or touch pos.
     */
    public static String blockFormActor(ServerLevel level, BlockPos pos, BlockState before, BlockState after) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.liquidTrackingEnabled() || level == null || pos == null || !isLiquidTrackedForm(before, after)) {
            return null;
        }

        String world = FabricEventSupport.worldName(level);
        int worldId = FabricEventSupport.worldId(runtime, world);
        // A world id of zero or less skips the placement-cache lookup entirely and goes straight
        // to the active-source scan.
        if (worldId > 0) {
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos adjacent = pos.relative(direction);
                String placer = BlockPlacementCache.lookupPlacer(worldId, adjacent.getX(), adjacent.getY(), adjacent.getZ());
                // The cache returns a blank string, not null, when nothing was placed at that
                // neighbour.
                if (placer.isBlank()) {
                    continue;
                }
                String placedType = BlockPlacementCache.lookupPlacedType(worldId, adjacent.getX(), adjacent.getY(), adjacent.getZ());
                if (placedType.endsWith(":water") || placedType.endsWith(":lava")) {
                    return placer;
                }
            }
        }

        // Pruning first keeps the scan short; the expiry test inside the loop still guards sources
        // that expire during the scan.
        cleanup();
        long now = System.currentTimeMillis();
        for (ActiveFluidSource source : ACTIVE_SOURCES.values()) {
            if (source == null || source.expiresAtMillis() < now || !source.world().equals(world)) {
                continue;
            }
            if (sourceTouches(source, pos)) {
                return source.actor();
            }
        }
        return null;
    }

    /**
     * Logs under "#dispenser". A fluid that disappears or changes kind logs a break, and a fluid
     * that appears or changes kind logs a place. Example: water to air logs a break only; air to
     * water source logs a place and seeds; water to lava logs both. A level change within the same
     * kind logs nothing.
     */
    public static void logDispenserLiquidChange(ServerLevel level, BlockPos pos, BlockState before, BlockState after) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.bucketLoggingEnabled() || level == null || pos == null || before == null || after == null || before.equals(after)) {
            return;
        }
        String world = FabricEventSupport.worldName(level);
        FluidKind beforeKind = kindFromState(before);
        FluidKind afterKind = kindFromState(after);
        if (beforeKind == null && afterKind == null) {
            return;
        }
        // If flow logging is off for either fluid involved, the whole change is skipped, including
        // the half for the other fluid.
        if (beforeKind != null && !flowLoggingEnabled(config, beforeKind)) {
            return;
        }
        if (afterKind != null && afterKind != beforeKind && !flowLoggingEnabled(config, afterKind)) {
            return;
        }
        if (config.duplicateSuppressionEnabled() && DuplicateSuppression.shouldSuppressDispenserLiquid(world, pos, blockType(before), blockType(after))) {
            return;
        }

        if (beforeKind != null && (afterKind == null || afterKind != beforeKind)) {
            logLiquid(runtime, "#dispenser", "block_break", world, pos, before);
        }
        if (afterKind != null && (beforeKind == null || beforeKind != afterKind)) {
            logLiquid(runtime, "#dispenser", "block_place", world, pos, after);
            if (after.getFluidState().isSource()) {
                seedSpreadSource(level, "#dispenser", pos, after);
            }
        }
    }

    private static void tick(MinecraftServer server) {
        if (server == null) {
            return;
        }
        flushPendingBucketUses();
        cleanup();
    }

    /**
     * The processed++ < 512 test allows at most 512 polls per tick. Failed uses are re-added only
     * after the loop, so a retry is never polled twice in the same tick.
     */
    private static void flushPendingBucketUses() {
        int processed = 0;
        List<PendingBucketUse> retry = new ArrayList<PendingBucketUse>();
        while (processed++ < MAX_PENDING_PER_TICK) {
            PendingBucketUse pending = PENDING_BUCKET_USES.poll();
            if (pending == null) {
                break;
            }
            if (!processPendingBucketUse(pending) && pending.attempts() + 1 < MAX_PENDING_ATTEMPTS) {
                retry.add(pending.withAttempt(pending.attempts() + 1));
            }
        }
        PENDING_BUCKET_USES.addAll(retry);
    }

    /**
     * Returns true when the use is finished: logging is off, the actor is blacklisted, or at least
     * one change was logged. False means nothing matched yet, which causes a retry on the next
     * tick.
     */
    private static boolean processPendingBucketUse(PendingBucketUse pending) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, pending.world());
        if (runtime == null || config == null || !config.bucketLoggingEnabled()) {
            return true;
        }
        if (FabricEventSupport.isBlacklisted(runtime, pending.actor())) {
            return true;
        }

        boolean changed = false;
        for (Map.Entry<BlockPos, BlockState> entry : pending.directBefore().entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState before = entry.getValue();
            BlockState after = pending.level().getBlockState(pos);
            FluidKind beforeKind = kindFromState(before);
            FluidKind afterKind = kindFromState(after);

            // Kind swap, e.g. a water bucket emptied onto lava: the old fluid is logged as broken
            // and the new one as placed. This case requires the bucket's fluid to equal the new
            // kind.
            if (beforeKind != null && afterKind != null && beforeKind != afterKind && pending.bucketFluid() == afterKind) {
                logLiquid(runtime, pending.actor(), "block_break", pending.world(), pos, before);
                logLiquid(runtime, pending.actor(), "block_place", pending.world(), pos, after);
                if (after.getFluidState().isSource()) {
                    // Passing nearbyBefore marks every same-kind fluid block within radius 6 as
                    // known, so later spread from that fluid is also credited to this actor.
                    seedSpreadSource(pending.level(), pending.actor(), pos, after, pending.nearbyBefore());
                }
                changed = true;
            }
            else if (beforeKind == null && afterKind != null && (pending.bucketFluid() == null || pending.bucketFluid() == afterKind)) {
                logLiquid(runtime, pending.actor(), "block_place", pending.world(), pos, after);
                if (after.getFluidState().isSource()) {
                    seedSpreadSource(pending.level(), pending.actor(), pos, after, pending.nearbyBefore());
                }
                changed = true;
            }
            else if (beforeKind != null && (afterKind == null || afterKind != beforeKind) && (pending.removal() || pending.bucketFluid() == null)) {
                logLiquid(runtime, pending.actor(), "block_break", pending.world(), pos, before);
                ACTIVE_SOURCES.remove(sourceKey(pending.world(), pos));
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Same as the public overload, but known also starts with every snapshotted position whose
     * pre-use state held the same fluid kind.
     */
    private static void seedSpreadSource(ServerLevel level, String actor, BlockPos pos, BlockState state, Map<BlockPos, BlockState> nearbyBefore) {
        FluidKind kind = kindFromState(state);
        if (kind == null) {
            return;
        }

        Set<BlockPos> known = new HashSet<BlockPos>();
        if (nearbyBefore != null) {
            for (Map.Entry<BlockPos, BlockState> entry : nearbyBefore.entrySet()) {
                if (kindFromState(entry.getValue()) == kind) {
                    known.add(entry.getKey().immutable());
                }
            }
        }
        BlockPos sourcePos = pos.immutable();
        known.add(sourcePos);

        ACTIVE_SOURCES.put(sourceKey(FabricEventSupport.worldName(level), pos), new ActiveFluidSource(level, actor, FabricEventSupport.worldName(level), kind, known, System.currentTimeMillis() + FLOW_ATTRIBUTION_WINDOW_MILLIS));
    }

    /**
     * Credits each spread step to a matching active source, or to "#water" or "#lava" when none
     * matches. When flow logging for the kind is off, or the resolved actor is blacklisted,
     * nothing is logged.
     */
    public static void logFluidSpread(ServerLevel level, BlockPos sourcePos, BlockPos targetPos, BlockState before, BlockState after) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        FluidKind kind = kindFromState(after);
        if (runtime == null || config == null || level == null || sourcePos == null || targetPos == null || before == null || after == null || before.equals(after) || kind == null) {
            return;
        }
        if (!flowLoggingEnabled(config, kind)) {
            return;
        }

        long now = System.currentTimeMillis();
        String world = FabricEventSupport.worldName(level);
        ActiveFluidSource source = findActiveSource(world, kind, sourcePos, targetPos, now);
        String actor = source == null ? defaultFlowActor(kind) : flowActor(config, source);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        // Adding both ends lets attribution follow the flow step by step: the next spread from
        // targetPos finds this source by containment.
        if (source != null) {
            source.known().add(sourcePos.immutable());
            source.known().add(targetPos.immutable());
        }
        if (config.duplicateSuppressionEnabled() && DuplicateSuppression.shouldSuppressFlow(world, sourcePos, targetPos, actor, fluidType(after), fluidData(after), replacedSignature(before))) {
            return;
        }

        // A non-air, non-fluid block washed away, e.g. a torch, is logged as broken with its full
        // block data before the fluid placement is logged.
        if (config.blockBreakEnabled() && isFlowReplacementBreak(before)) {
            logFlowReplacementBreak(runtime, actor, world, targetPos, before);
        }

        logLiquid(runtime, actor, "block_place", world, targetPos, after);
    }

    /**
     * Returns the first source in iteration order whose world and kind match and whose known set
     * contains sourcePos or touches targetPos. Iteration order is unspecified, so overlapping
     * sources may match either actor.
     */
    private static ActiveFluidSource findActiveSource(String world, FluidKind kind, BlockPos sourcePos, BlockPos targetPos, long now) {
        for (Map.Entry<String, ActiveFluidSource> activeEntry : ACTIVE_SOURCES.entrySet()) {
            ActiveFluidSource source = activeEntry.getValue();
            // Drop expired or empty sources while scanning
            if (source == null || source.expiresAtMillis() < now || source.known().isEmpty()) {
                // The two-argument remove deletes only if the key still maps to this instance, so
                // a source re-seeded at the same position meanwhile survives.
                ACTIVE_SOURCES.remove(activeEntry.getKey(), source);
                continue;
            }
            if (!source.world().equals(world) || source.kind() != kind) {
                continue;
            }
            if (source.known().contains(sourcePos) || sourceTouches(source, targetPos)) {
                return source;
            }
        }
        return null;
    }

    /**
     * The dedup key covers actor, world, coordinates, action and fluid block type. Example: the
     * same place logged 400 ms after a previous one is dropped; at 1000 ms it is logged. A
     * negative time difference, as when the clock moves back, is never suppressed.
     */
    private static void logLiquid(CoreProtectRuntime runtime, String actor, String action, String world, BlockPos pos, BlockState state) {
        if (runtime == null || actor == null || world == null || pos == null || state == null) {
            return;
        }
        String key = actor + "|" + world + "|" + pos.getX() + "|" + pos.getY() + "|" + pos.getZ() + "|" + action + "|" + fluidType(state);
        long now = System.currentTimeMillis();
        Long previous = RECENT_LOGS.get(key);
        if (previous != null && now - previous >= 0 && now - previous < DEDUP_WINDOW_MILLIS) {
            return;
        }
        RECENT_LOGS.put(key, now);
        runtime.log(new LogEntry(now, actor, action, world, pos.getX(), pos.getY(), pos.getZ(), fluidData(state)));
    }

    /**
     * Unlike logLiquid this path has no per-key dedup; repeats are filtered only by
     * DuplicateSuppression in logFluidSpread.
     */
    private static void logFlowReplacementBreak(CoreProtectRuntime runtime, String actor, String world, BlockPos pos, BlockState state) {
        if (runtime == null || actor == null || world == null || pos == null || state == null) {
            return;
        }
        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "block_break", world, pos.getX(), pos.getY(), pos.getZ(), FabricEventSupport.blockData(state)));
    }

    private static boolean flowLoggingEnabled(CoreProtectConfig config, FluidKind kind) {
        if (config == null || kind == null) {
            return false;
        }
        return kind == FluidKind.WATER ? config.waterFlowEnabled() : config.lavaFlowEnabled();
    }

    /**
     * With liquid tracking off, a matched source still extends its known set, but the log shows
     * the generic fluid actor.
     */
    private static String flowActor(CoreProtectConfig config, ActiveFluidSource source) {
        if (config.liquidTrackingEnabled()) {
            return source.actor();
        }
        return defaultFlowActor(source.kind());
    }

    private static String defaultFlowActor(FluidKind kind) {
        return kind == FluidKind.WATER ? "#water" : "#lava";
    }

    /**
     * Air becomes "-"; any other block becomes its id joined to its block data, so flows replacing
     * different blocks are not treated as duplicates.
     */
    private static String replacedSignature(BlockState before) {
        if (before == null || before.isAir()) {
            return "-";
        }
        return blockType(before) + ":" + FabricEventSupport.blockData(before);
    }

    /**
     * True only for solid replacements; air and fluid-holding states, including waterlogged
     * blocks, return false.
     */
    private static boolean isFlowReplacementBreak(BlockState state) {
        return state != null && !state.isAir() && kindFromState(state) == null;
    }

    /**
     * LinkedHashMap keeps the scan order, and immutable keys keep later lookups by position
     * stable.
     */
    private static Map<BlockPos, BlockState> snapshot(ServerLevel level, List<BlockPos> positions) {
        Map<BlockPos, BlockState> out = new LinkedHashMap<BlockPos, BlockState>();
        for (BlockPos pos : positions) {
            out.put(pos.immutable(), level.getBlockState(pos));
        }
        return out;
    }

    /**
     * Using the map keys removes positions shared by the two cubes, which is where the count of 36
     * comes from.
     */
    private static List<BlockPos> directCandidates(BlockPos base, Direction face) {
        Map<BlockPos, BlockPos> positions = new LinkedHashMap<BlockPos, BlockPos>();
        addCube(positions, base, DIRECT_RADIUS);
        if (face != null) {
            addCube(positions, base.relative(face), DIRECT_RADIUS);
        }
        return new ArrayList<BlockPos>(positions.keySet());
    }

    private static List<BlockPos> cube(BlockPos center, int radius) {
        Map<BlockPos, BlockPos> positions = new LinkedHashMap<BlockPos, BlockPos>();
        addCube(positions, center, radius);
        return new ArrayList<BlockPos>(positions.keySet());
    }

    /**
     * Adds (2r+1)^3 positions; duplicates from earlier calls overwrite themselves.
     */
    private static void addCube(Map<BlockPos, BlockPos> positions, BlockPos center, int radius) {
        for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
            for (int y = center.getY() - radius; y <= center.getY() + radius; y++) {
                for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    positions.put(pos, pos);
                }
            }
        }
    }

    private static FluidKind kindFromState(BlockState state) {
        if (state == null) {
            return null;
        }
        return kindFromFluid(state.getFluidState().getType());
    }

    /**
     * Suffix matching takes still and flowing variants from any namespace; other fluids and
     * registry misses yield null and are ignored everywhere.
     */
    private static FluidKind kindFromFluid(Fluid fluid) {
        if (fluid == null || fluid == Fluids.EMPTY) {
            return null;
        }
        Identifier id = BuiltInRegistries.FLUID.getKey(fluid);
        String key = id == null ? "" : id.toString();
        if (key.endsWith(":water") || key.endsWith(":flowing_water")) {
            return FluidKind.WATER;
        }
        if (key.endsWith(":lava") || key.endsWith(":flowing_lava")) {
            return FluidKind.LAVA;
        }
        return null;
    }

    /**
     * Uses the fluid's own block form, so a waterlogged block records water data rather than its
     * own block. When fluid is present, the amount and the source flag are appended.
     */
    private static String fluidData(BlockState state) {
        FluidState fluidState = state.getFluidState();
        BlockState legacy = fluidState.createLegacyBlock();
        String data = FabricEventSupport.blockData(legacy);
        if (!fluidState.isEmpty()) {
            data += " fluid_level=" + fluidState.getAmount();
            data += " source=" + fluidState.isSource();
        }
        return data;
    }

    /**
     * Flowing and still water both resolve to the same block id because the legacy block is used,
     * which makes the dedup key stable across flow levels.
     */
    private static String fluidType(BlockState state) {
        FluidState fluidState = state.getFluidState();
        if (fluidState == null || fluidState.isEmpty()) {
            return "unknown";
        }
        Identifier id = BuiltInRegistries.BLOCK.getKey(fluidState.createLegacyBlock().getBlock());
        return id == null ? "unknown" : id.toString();
    }

    private static String blockType(BlockState state) {
        Identifier id = state == null || state.getBlock() == null ? null : BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id == null ? "unknown" : id.toString();
    }

    /**
     * Obsidian or cobblestone as the result, concrete powder as the prior block, or any concrete
     * as the result counts as a fluid-made form.
     */
    private static boolean isLiquidTrackedForm(BlockState before, BlockState after) {
        String afterType = blockType(after);
        if (afterType.endsWith(":obsidian") || afterType.endsWith(":cobblestone")) {
            return true;
        }

        String beforeType = blockType(before);
        return beforeType.endsWith("_concrete_powder") || afterType.endsWith("_concrete");
    }

    /**
     * Matches pos itself or any of its six face neighbours, so diagonal contact does not count.
     */
    private static boolean sourceTouches(ActiveFluidSource source, BlockPos pos) {
        if (source.known().contains(pos)) {
            return true;
        }
        for (Direction direction : Direction.values()) {
            if (source.known().contains(pos.relative(direction))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null world name falls back to "unknown" so keys are still built.
     */
    private static String sourceKey(String world, BlockPos pos) {
        return Objects.requireNonNullElse(world, "unknown") + "|" + pos.getX() + "|" + pos.getY() + "|" + pos.getZ();
    }

    /**
     * Uses > for the dedup entries, matching the < test in logLiquid, so an entry is kept exactly
     * as long as it can still suppress a log.
     */
    private static void cleanup() {
        long now = System.currentTimeMillis();
        ACTIVE_SOURCES.entrySet().removeIf(entry -> entry.getValue() == null || entry.getValue().expiresAtMillis() < now);
        RECENT_LOGS.entrySet().removeIf(entry -> now - entry.getValue() > DEDUP_WINDOW_MILLIS);
    }

    /**
     * Keeps one bucket use for deferred comparison; removal is true when the bucket held no water
     * or lava.
     */
    private record PendingBucketUse(ServerLevel level, String actor, String world, FluidKind bucketFluid, boolean removal, Map<BlockPos, BlockState> directBefore,
            Map<BlockPos, BlockState> nearbyBefore, int attempts) {

        /**
         * Copies everything except the counter, sharing the same snapshot maps.
         */
        PendingBucketUse withAttempt(int nextAttempt) {
            return new PendingBucketUse(level, actor, world, bucketFluid, removal, directBefore, nearbyBefore, nextAttempt);
        }
    }

    /**
     * known is a mutable set that logFluidSpread grows from the tick thread; expiresAtMillis is
     * absolute wall-clock time.
     */
    private record ActiveFluidSource(ServerLevel level, String actor, String world, FluidKind kind, Set<BlockPos> known, long expiresAtMillis) {
    }

    private enum FluidKind {
        WATER,
        LAVA
    }
}
