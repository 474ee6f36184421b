/*
 * Records block changes that no player made directly, such as explosions, falling blocks, pistons,
 * entity edits, forming blocks, leaf decay, plant and portal growth, fire, and TNT priming. Each
 * change becomes a "block_break" or "block_place" LogEntry passed to the runtime, which returns
 * early when the runtime or config is missing or the matching config toggle is off. Five static
 * concurrent maps carry short-lived attribution between calls: seed and capture methods store an
 * actor, an origin or a primer, and later log methods consume them by world and position key or
 * entity UUID. Timed entries are purged lazily whenever the related methods run. The chunk map
 * only fills if register() has been called.
 */
package net.coreprotect.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.coreprotect.CoreProtect;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.database.BlockLookup;
import net.coreprotect.database.BlockPlacementCache;
import net.coreprotect.platform.FabricWorlds;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.DuplicateSuppression;
import net.coreprotect.util.FabricDoubleBlockSupport;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.hurtingprojectile.Fireball;
import net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull;
import net.minecraft.world.entity.vehicle.minecart.MinecartTNT;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Static-only holder: the maps below are its only state, and ConcurrentHashMap lets server threads
 * read and write them without extra locking.
 */
public final class FabricEnvironmentalEvents {
    /**
     * A radius of 1 makes fireScanPositions produce a 3x3x3 cube, which is 27 positions around the
     * centre.
     */
    private static final int FIRE_SCAN_RADIUS = 1;
    /**
     * cleanupGravityCaches drops gravity attributions and falling-block origins older than 30 s;
     * it runs on every seed, capture and attribution lookup.
     */
    private static final long GRAVITY_CACHE_TTL_MILLIS = 30_000L;
    /**
     * Pending player fire ignitions that are older than 5 s are dropped and no longer credited to
     * the player.
     */
    private static final long FIRE_IGNITE_TTL_MILLIS = 5_000L;
    /**
     * Water placements are suppressed for 60 s after chunk generation, while lava and vine
     * placements use the longer 240 s window below.
     */
    private static final long POPULATED_WATER_SUPPRESSION_MILLIS = 60_000L;
    /**
     * 240 s is both the lava and vine suppression window and the age after which a chunk entry is
     * deleted, but only when that chunk is looked up again.
     */
    private static final long POPULATED_CHUNK_TTL_MILLIS = 240_000L;
    /**
     * Keyed by locationKey ("world|x|y|z"); each value holds the credited actor, the block type it
     * was seeded for, and the time it was seeded.
     */
    private static final ConcurrentMap<String, GravityAttribution> GRAVITY_ATTRIBUTIONS = new ConcurrentHashMap<>();
    /**
     * Keyed by falling-block entity UUID; each entry is removed when that entity's placement is
     * logged, or by the TTL cleanup.
     */
    private static final ConcurrentMap<UUID, FallingBlockOrigin> FALLING_BLOCK_ORIGINS = new ConcurrentHashMap<>();
    /**
     * Keyed by fireIgniteKey; resolveFireIgniteActor removes an entry when fire is seen appearing
     * at that position, so each seed credits at most one ignition.
     */
    private static final ConcurrentMap<String, PendingFireIgnite> PENDING_FIRE_IGNITES = new ConcurrentHashMap<>();
    /**
     * These entries have no TTL; they leave the map only through logCapturedTntPrime or
     * clearCapturedTntPrime for the same position.
     */
    private static final ConcurrentMap<String, PendingTntPrime> PENDING_TNT_PRIMES = new ConcurrentHashMap<>();
    /**
     * Maps a chunk key to its generation time in milliseconds; shouldSuppressPopulatedChunkPlace
     * reads it and deletes expired entries.
     */
    private static final ConcurrentMap<String, Long> POPULATED_CHUNKS = new ConcurrentHashMap<>();

    private FabricEnvironmentalEvents() {
    }

    /**
     * Must run at startup for population suppression to work; without it POPULATED_CHUNKS stays
     * empty and shouldSuppressPopulatedChunkPlace always returns false.
     */
    public static void register() {
        try {
            // A Fabric API without the CHUNK_GENERATE field throws NoSuchFieldError at this
            // access; the catch below turns that into a warning instead of failing startup.
            ServerChunkEvents.CHUNK_GENERATE.register((level, chunk) -> {
                if (level == null || chunk == null) {
                    return;
                }
                // A later generation of the same chunk overwrites the earlier time, which restarts
                // its suppression window.
                POPULATED_CHUNKS.put(chunkKey(FabricEventSupport.worldName(level), FabricWorlds.chunkX(chunk.getPos()), FabricWorlds.chunkZ(chunk.getPos())), System.currentTimeMillis());
            });
        }
        catch (NoSuchFieldError ignored) {
            CoreProtect.LOGGER.warn("Fabric API is missing ServerChunkEvents.CHUNK_GENERATE; population-time liquid suppression is disabled.");
        }
    }

    /**
     * Passes a null centre state, so the actor comes only from the source entity, or is
     * "#explosion" when that is null too.
     */
    public static void logExplosionBreaks(ServerLevel level, Entity source, List<BlockPos> positions) {
        logExplosionBreaks(level, source, positions, null);
    }

    /**
     * Block states are read from the level during this call, so it must run before the explosion
     * clears the blocks; positions that are already air are skipped.
     */
    public static void logExplosionBreaks(ServerLevel level, Entity source, List<BlockPos> positions, BlockState centerState) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.explosionsEnabled() || level == null || positions == null || positions.isEmpty()) {
            return;
        }
        // Order matters: the actor is resolved before the gates below, because dragon and wither
        // explosions also need the entity-change option, and the blacklist is checked per actor.
        String actor = explosionActor(source, centerState);
        if (requiresEntityChange(actor) && !config.entityChangeEnabled()) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        // A LinkedHashMap keeps the explosion's order and collapses duplicate positions; keys are
        // made immutable because a caller may pass mutable BlockPos instances.
        LinkedHashMap<BlockPos, BlockState> blockMap = new LinkedHashMap<>();
        for (BlockPos pos : positions) {
            if (pos == null) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (state != null && !state.isAir()) {
                blockMap.put(pos.immutable(), state);
            }
        }
        // Attached blocks next to the blast (for example items resting on top or hanging from a
        // side) are added only when natural-break logging is on.
        if (config.naturalBreakEnabled()) {
            expandExplosionBlocks(level, blockMap);
        }
        String world = FabricEventSupport.worldName(level);
        // Every entry from one explosion shares this single timestamp.
        long now = System.currentTimeMillis();
        for (Map.Entry<BlockPos, BlockState> entry : blockMap.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState state = entry.getValue();
            // FabricDoubleBlockSupport may replace the position and state for the break; a null or
            // air result skips the entry entirely.
            FabricDoubleBlockSupport.BlockTarget target = FabricDoubleBlockSupport.normalizeBreakTarget(level, pos, state);
            if (target == null || target.pos() == null || target.state() == null || target.state().isAir()) {
                continue;
            }
            // The block entity is fetched once and shared, so container contents and sign text are
            // logged before the block_break entry that carries the same block data.
            BlockEntity blockEntity = level.getBlockEntity(target.pos());
            FabricContainerEvents.logContainerBreak(level, actor, target.pos(), target.state(), blockEntity);
            FabricSignEvents.logBreakAt(level, actor, target.pos(), blockEntity);
            runtime.log(new LogEntry(now, actor, "block_break", world, target.pos().getX(), target.pos().getY(), target.pos().getZ(), FabricEventSupport.blockData(target.state(), blockEntity)));
        }
    }

    /**
     * Wind charges are checked before the general resolver, which would otherwise reach its last
     * branch and turn the entity type into a "#" + path name.
     */
    public static String explosionActorFor(Entity source) {
        String windChargeActor = windChargeActor(source);
        if (windChargeActor != null) {
            return windChargeActor;
        }
        return explosionActor(source, null);
    }

    private static String windChargeActor(Entity source) {
        if (source == null) {
            return null;
        }
        String type = entityType(source);
        // "breeze_wind_charge" also contains "wind_charge", so it must be tested first:
        // "minecraft:breeze_wind_charge" gives "#breezewindcharge", and any other wind charge
        // gives "#windcharge".
        if (type.contains("breeze_wind_charge")) {
            return "#breezewindcharge";
        }
        if (type.contains("wind_charge")) {
            return "#windcharge";
        }
        return null;
    }

    /**
     * Credits one gravity block (a FallingBlock subclass) to an actor for 30 s; non-gravity blocks
     * and blank actors are ignored. Unlike the column variant, it is not gated on the
     * block-movement setting.
     */
    public static void seedGravityAttribution(ServerLevel level, BlockPos pos, BlockState state, String actor) {
        if (level == null || pos == null || state == null || state.isAir() || actor == null || actor.isBlank()) {
            return;
        }
        if (!isGravityBlock(state)) {
            return;
        }
        cleanupGravityCaches();
        GRAVITY_ATTRIBUTIONS.put(locationKey(FabricEventSupport.worldName(level), pos), new GravityAttribution(actor, blockType(state), System.currentTimeMillis()));
    }

    /**
     * Walks upward from startPos and seeds each consecutive gravity block, stopping at the first
     * non-gravity block or before reaching level.getMaxY(). Example: sand at y=64, 65 and 66 under
     * stone at 67 seeds three entries, all with one timestamp.
     */
    public static void seedGravityColumnAttribution(ServerLevel level, BlockPos startPos, String actor) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockMovementEnabled() || level == null || startPos == null || actor == null || actor.isBlank()) {
            return;
        }
        cleanupGravityCaches();
        long now = System.currentTimeMillis();
        BlockPos pos = startPos.immutable();
        while (pos.getY() < level.getMaxY()) {
            BlockState state = level.getBlockState(pos);
            if (state == null || state.isAir() || !isGravityBlock(state)) {
                break;
            }
            GRAVITY_ATTRIBUTIONS.put(locationKey(FabricEventSupport.worldName(level), pos), new GravityAttribution(actor, blockType(state), now));
            pos = pos.above();
        }
    }

    /**
     * Remembers where a falling-block entity started, so logFallingBlockPlace can look up the
     * attribution seeded at that origin when the entity lands somewhere else.
     */
    public static void captureFallingBlockSpawn(ServerLevel level, BlockPos pos, BlockState state, UUID entityUuid) {
        if (level == null || pos == null || state == null || state.isAir() || entityUuid == null) {
            return;
        }
        cleanupGravityCaches();
        FALLING_BLOCK_ORIGINS.put(entityUuid, new FallingBlockOrigin(FabricEventSupport.worldName(level), pos.immutable(), System.currentTimeMillis()));
    }

    /**
     * The actor is the attribution seeded at this exact position when its type matches the current
     * state, and "#gravity" otherwise.
     */
    public static void logFallingBlockBreak(ServerLevel level, BlockPos pos, BlockState state) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockMovementEnabled() || !config.blockBreakEnabled() || level == null || pos == null || state == null || state.isAir()) {
            return;
        }
        String actor = gravityActor(level, pos, state);
        // Unattributed breaks of blocks in the top-bottom attachment group are dropped; attributed
        // ones are still logged.
        if ("#gravity".equals(actor) && isTrackedFallingAttachment(state)) {
            return;
        }
        logBlock(runtime, actor, "block_break", level, pos, state);
    }

    public static void logFallingBlockPlace(ServerLevel level, BlockPos pos, BlockState state) {
        logFallingBlockPlace(level, pos, state, null);
    }

    /**
     * Defaults to "#gravity". The origin is removed here, so each entity UUID is consumed once,
     * but the gravity attribution itself stays until its TTL expires.
     */
    public static void logFallingBlockPlace(ServerLevel level, BlockPos pos, BlockState state, UUID entityUuid) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockMovementEnabled() || !config.blockPlaceEnabled() || level == null || pos == null || state == null || state.isAir()) {
            return;
        }
        String actor = "#gravity";
        FallingBlockOrigin origin = entityUuid == null ? null : FALLING_BLOCK_ORIGINS.remove(entityUuid);
        if (origin != null) {
            // The lookup uses the landed state's type, so it only matches when it equals the type
            // seeded at the origin. Example: "minecraft:sand" seeded, different block lands, so
            // the types differ and the actor stays "#gravity".
            GravityAttribution attribution = gravityAttribution(origin.world(), origin.pos(), state);
            if (attribution != null) {
                actor = attribution.actor();
            }
        }
        logBlock(runtime, actor, "block_place", level, pos, state);
    }

    /**
     * The batch's checks feed only duplicate suppression, while its moves drive the log: each move
     * logs a break at from, and a place at to unless to is null or the move is destroyed.
     */
    public static void logPistonMoves(ServerLevel level, PistonMoveBatch batch) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        // A null batch becomes an empty list and the method returns without logging.
        List<PistonMove> moves = batch == null ? List.of() : batch.moves();
        if (runtime == null || config == null || !config.pistonsEnabled() || level == null || moves == null || moves.isEmpty()) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, "#piston")) {
            return;
        }
        String world = FabricEventSupport.worldName(level);
        // Suppression is decided for the whole batch: when it fires, none of the batch's moves are
        // logged.
        if (config.duplicateSuppressionEnabled() && DuplicateSuppression.shouldSuppressPiston(world, pistonEntries(batch.checks()))) {
            return;
        }
        long now = System.currentTimeMillis();
        for (PistonMove move : moves) {
            if (move == null || move.from() == null || move.state() == null || move.state().isAir()) {
                continue;
            }
            BlockPos from = move.from();
            // The place entry at the destination reuses the source state, so both entries of one
            // move carry identical block data and one timestamp.
            runtime.log(new LogEntry(now, "#piston", "block_break", world, from.getX(), from.getY(), from.getZ(), FabricEventSupport.blockData(move.state())));
            if (move.to() != null && !move.destroyed()) {
                BlockPos to = move.to();
                runtime.log(new LogEntry(now, "#piston", "block_place", world, to.getX(), to.getY(), to.getZ(), FabricEventSupport.blockData(move.state())));
            }
        }
    }

    /**
     * Converts checks to suppression entries, skipping any with a null position or state; null or
     * empty input returns an immutable empty list.
     */
    private static List<DuplicateSuppression.PistonEntry> pistonEntries(List<PistonCheck> checks) {
        if (checks == null || checks.isEmpty()) {
            return List.of();
        }
        List<DuplicateSuppression.PistonEntry> entries = new ArrayList<>(checks.size());
        for (PistonCheck check : checks) {
            if (check == null || check.pos() == null || check.state() == null) {
                continue;
            }
            entries.add(new DuplicateSuppression.PistonEntry(check.pos(), FabricEventSupport.blockType(check.state())));
        }
        return entries;
    }

    /**
     * Entity edits are gated on the entity-change setting; the actor blacklist is applied inside
     * logBlock.
     */
    public static void logEntityBlockBreak(ServerLevel level, String actor, BlockPos pos, BlockState state) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.entityChangeEnabled() || level == null || actor == null || pos == null || state == null || state.isAir()) {
            return;
        }
        logBlock(runtime, actor, "block_break", level, pos, state);
    }

    public static void logEntityBlockPlace(ServerLevel level, String actor, BlockPos pos, BlockState state) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.entityChangeEnabled() || level == null || actor == null || pos == null || state == null || state.isAir()) {
            return;
        }
        logBlock(runtime, actor, "block_place", level, pos, state);
    }

    /**
     * A null or air after-state is logged as a break of the before-state. Anything else is logged
     * only as a place of the new state, so a replacement does not log the block it replaced.
     */
    public static void logEntityBlockChange(ServerLevel level, String actor, BlockPos pos, BlockState before, BlockState after) {
        if (after == null || after.isAir()) {
            logEntityBlockBreak(level, actor, pos, before);
        } else {
            logEntityBlockPlace(level, actor, pos, after);
        }
    }

    /**
     * Nothing is logged when the new state is air or equals the old one. The actor comes from
     * FabricLiquidEvents, then the placement cache, then a database lookup of who placed the block
     * at that position.
     */
    public static void logBlockForm(ServerLevel level, BlockPos pos, BlockState before, BlockState after) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || level == null || pos == null || after == null || after.isAir() || after.equals(before)) {
            return;
        }
        String actor = FabricLiquidEvents.blockFormActor(level, pos, before, after);
        if (actor == null || actor.isBlank()) {
            int worldId = FabricEventSupport.worldId(runtime, FabricEventSupport.worldName(level));
            // The cached lookup runs first; the database lookup runs only when the cache gives a
            // blank result.
            actor = BlockLookup.whoPlacedCache(FabricEventSupport.worldName(level), pos.getX(), pos.getY(), pos.getZ(), worldId);
            if (actor.isBlank()) {
                actor = BlockLookup.whoPlaced(runtime, FabricEventSupport.worldName(level), pos.getX(), pos.getY(), pos.getZ());
            }
        }
        // With no actor, the place is logged as "#unknown" only when unknown logging is enabled;
        // otherwise the change is dropped.
        if (actor == null || actor.isBlank()) {
            if (config.unknownLoggingEnabled()) {
                logBlock(runtime, "#unknown", "block_place", level, pos, after);
            }
            return;
        }
        // Population-time water, lava and vine placements inside freshly generated chunks are
        // dropped here.
        if (shouldSuppressPopulatedChunkPlace(actor, level, pos)) {
            return;
        }
        logBlock(runtime, actor, "block_place", level, pos, after);
    }

    /**
     * Leaf decay is logged as a "#decay" break of the leaves' state, gated on its own setting.
     */
    public static void logLeafDecay(ServerLevel level, BlockPos pos, BlockState state) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.leafDecayEnabled() || level == null || pos == null || state == null || state.isAir()) {
            return;
        }
        logBlock(runtime, "#decay", "block_break", level, pos, state);
    }

    /**
     * Captures states in a box spanning ±horizontalRadius on x and z, from down below to up above
     * the centre, and omits out-of-world positions. Example: radius 2, down 1, up 10 gives 5×12×5
     * = 300 positions. Negative arguments give an empty map.
     */
    public static Map<BlockPos, BlockState> snapshotBlockArea(ServerLevel level, BlockPos center, int horizontalRadius, int down, int up) {
        Map<BlockPos, BlockState> snapshot = new LinkedHashMap<>();
        if (level == null || center == null || horizontalRadius < 0 || down < 0 || up < 0) {
            return snapshot;
        }
        for (int x = center.getX() - horizontalRadius; x <= center.getX() + horizontalRadius; x++) {
            for (int y = center.getY() - down; y <= center.getY() + up; y++) {
                for (int z = center.getZ() - horizontalRadius; z <= center.getZ() + horizontalRadius; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.isInWorldBounds(pos)) {
                        snapshot.put(pos, level.getBlockState(pos));
                    }
                }
            }
        }
        return snapshot;
    }

    /**
     * The origin is used for the placer lookup, so a tree can be credited to whoever placed the
     * block at that spot, falling back to "#tree".
     */
    public static void logTreeGrowthChanges(ServerLevel level, BlockPos origin, Map<BlockPos, BlockState> before) {
        logGrowthChanges(level, origin, "#tree", before, GrowthType.TREE);
    }

    public static void logMushroomGrowthChanges(ServerLevel level, BlockPos origin, Map<BlockPos, BlockState> before) {
        logGrowthChanges(level, origin, "#mushroom", before, GrowthType.MUSHROOM);
    }

    public static void logVineGrowthChange(ServerLevel level, BlockPos pos, BlockState before, BlockState after) {
        logConfiguredBlockChange(level, "#vine", pos, before, after, GrowthType.VINE);
    }

    /**
     * Amethyst uses the VINE growth type, so it follows the vine-growth setting and the spread
     * duplicate check.
     */
    public static void logAmethystGrowthChange(ServerLevel level, BlockPos pos, BlockState before, BlockState after) {
        logConfiguredBlockChange(level, "#amethyst", pos, before, after, GrowthType.VINE);
    }

    /**
     * Passes both the source position and the spread position to logConfiguredBlockChange as
     * "#chorus" under the vine-growth setting.
     */
    public static void logChorusGrowthChange(ServerLevel level, BlockPos sourcePos, BlockPos spreadPos, BlockState spreadBefore, BlockState spreadAfter) {
        if (level == null || sourcePos == null || spreadPos == null || spreadAfter == null) {
            return;
        }
        BlockState sourceBefore = level.getBlockState(sourcePos);
        logConfiguredBlockChange(level, "#chorus", sourcePos, sourceBefore, level.getBlockState(sourcePos), GrowthType.VINE);
        logConfiguredBlockChange(level, "#chorus", spreadPos, spreadBefore, spreadAfter, GrowthType.VINE);
    }

    /**
     * Unlike the other growth hooks, the spread duplicate check runs once here for the changed
     * position, and the calls below then skip it.
     */
    public static void logBambooGrowthChange(ServerLevel level, BlockPos sourcePos, BlockPos changedPos, BlockState before, BlockState after) {
        if (level == null || sourcePos == null || changedPos == null || after == null || before == null || before.equals(after)) {
            return;
        }
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.vineGrowthEnabled()) {
            return;
        }
        String world = FabricEventSupport.worldName(level);
        if (config.duplicateSuppressionEnabled() && DuplicateSuppression.shouldSuppressSpread(world, changedPos, blockType(after))) {
            return;
        }
        // Checks the two blocks below the source, the lower one first, and passes each bamboo
        // stalk found through the same gated path.
        for (int offset = 2; offset >= 1; offset--) {
            BlockPos below = sourcePos.below(offset);
            if (!level.isInWorldBounds(below)) {
                continue;
            }
            BlockState belowState = level.getBlockState(below);
            if (belowState.is(Blocks.BAMBOO)) {
                logConfiguredBlockChange(level, "#bamboo", below, belowState, belowState, GrowthType.VINE, false);
            }
        }
        BlockState sourceBefore = level.getBlockState(sourcePos);
        logConfiguredBlockChange(level, "#bamboo", sourcePos, sourceBefore, level.getBlockState(sourcePos), GrowthType.VINE, false);
        logConfiguredBlockChange(level, "#bamboo", changedPos, before, after, GrowthType.VINE, false);
    }

    /**
     * Sculk spread is credited to "#sculk_catalyst" and gated on the sculk-spread setting.
     */
    public static void logSculkSpreadChange(ServerLevel level, BlockPos pos, BlockState before, BlockState after) {
        logConfiguredBlockChange(level, "#sculk_catalyst", pos, before, after, GrowthType.SCULK);
    }

    /**
     * Only player-style actors (not starting with "#") are stored. The pending ignite lets
     * logFireChanges credit fire that appears here within 5 s, and the placement cache entry
     * serves fireIgniteActor's neighbour search.
     */
    public static void seedPlayerFireIgnite(ServerLevel level, BlockPos pos, String actor, BlockState placedState) {
        if (level == null || pos == null || actor == null || actor.isBlank() || placedState == null || actor.startsWith("#")) {
            return;
        }
        cleanupFireIgnites();
        String world = FabricEventSupport.worldName(level);
        PENDING_FIRE_IGNITES.put(fireIgniteKey(world, pos), new PendingFireIgnite(actor, blockType(placedState), System.currentTimeMillis()));
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime != null) {
            FabricEventSupport.recordBlockPlacementCache(runtime, world, pos.getX(), pos.getY(), pos.getZ(), actor, placedState);
        }
    }

    /**
     * Stores the TNT state and primer for a later logCapturedTntPrime; non-TNT states are ignored,
     * and a new capture at the same position replaces the old one.
     */
    public static void captureTntPrime(ServerLevel level, BlockPos pos, BlockState state, LivingEntity primer) {
        if (level == null || pos == null || state == null || !state.is(Blocks.TNT)) {
            return;
        }
        PENDING_TNT_PRIMES.put(tntPrimeKey(FabricEventSupport.worldName(level), pos), new PendingTntPrime(state, primer));
    }

    public static void logCapturedTntPrime(ServerLevel level, BlockPos pos, LivingEntity primer) {
        // Remove-then-log makes each captured prime log at most once.
        PendingTntPrime pending = PENDING_TNT_PRIMES.remove(tntPrimeKey(FabricEventSupport.worldName(level), pos));
        if (pending == null) {
            return;
        }
        // A primer given now wins over the captured one; if both are null, tntPrimeActor falls
        // back to nearby placers or "#tnt".
        logTntPrime(level, pos, pending.state(), primer != null ? primer : pending.primer());
    }

    public static void clearCapturedTntPrime(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return;
        }
        PENDING_TNT_PRIMES.remove(tntPrimeKey(FabricEventSupport.worldName(level), pos));
    }

    /**
     * With a null origin there is no placer lookup, so portal changes always use the "#portal"
     * actor.
     */
    public static void logPortalChanges(ServerLevel level, Map<BlockPos, BlockState> before) {
        logGrowthChanges(level, null, "#portal", before, GrowthType.PORTAL);
    }

    /**
     * Take this snapshot before the fire tick and pass it to logFireChanges, which compares each
     * of the 27 positions with their state afterwards.
     */
    public static Map<BlockPos, BlockState> snapshotFireArea(ServerLevel level, BlockPos center) {
        Map<BlockPos, BlockState> snapshot = new LinkedHashMap<>();
        if (level == null || center == null) {
            return snapshot;
        }
        for (BlockPos pos : fireScanPositions(center)) {
            snapshot.put(pos.immutable(), level.getBlockState(pos));
        }
        return snapshot;
    }

    /**
     * Compares each snapshot entry with the current state: fire turning to air is an extinguish,
     * air turning to fire is an ignition, and a non-fire solid turning to air or fire is a burn.
     * Fire turning into another block logs nothing.
     */
    public static void logFireChanges(ServerLevel level, Map<BlockPos, BlockState> before) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || level == null || before == null || before.isEmpty()) {
            return;
        }
        String world = FabricEventSupport.worldName(level);
        long now = System.currentTimeMillis();
        for (Map.Entry<BlockPos, BlockState> entry : before.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState oldState = entry.getValue();
            BlockState newState = level.getBlockState(pos);
            if (oldState == null || newState == null || oldState.equals(newState)) {
                continue;
            }
            boolean oldFire = isFire(oldState);
            boolean newFire = isFire(newState);
            if (oldFire && newState.isAir() && config.fireExtinguishEnabled()) {
                runtime.log(new LogEntry(now, "#fire", "block_break", world, pos.getX(), pos.getY(), pos.getZ(), FabricEventSupport.blockData(oldState)));
            }
            else if (!oldFire && oldState.isAir() && newFire && config.blockIgniteEnabled()) {
                // Ignitions failing the natural-ignition test below are skipped entirely, not
                // logged as "#fire".
                if (!shouldLogNaturalFireIgnite(level, pos)) {
                    continue;
                }
                String actor = resolveFireIgniteActor(level, pos);
                // The logged state may be soul fire even when the observed state is plain fire,
                // depending on the block below.
                BlockState placedState = resolveIgnitedFireState(level, pos, newState);
                runtime.log(new LogEntry(now, actor, "block_place", world, pos.getX(), pos.getY(), pos.getZ(), FabricEventSupport.blockData(placedState)));
                // Player-credited ignitions go into the placement cache, so fireIgniteActor can
                // later credit TNT primed by that fire.
                if (!actor.startsWith("#")) {
                    FabricEventSupport.recordBlockPlacementCache(runtime, world, pos.getX(), pos.getY(), pos.getZ(), actor, placedState);
                }
            }
            else if (!oldFire && !oldState.isAir() && (newState.isAir() || newFire) && config.blockBurnEnabled() && !oldState.is(Blocks.TNT)) {
                runtime.log(new LogEntry(now, "#fire", "block_break", world, pos.getX(), pos.getY(), pos.getZ(), FabricEventSupport.blockData(oldState)));
                // After the fire break, adjacent blocks that depended on the burned block are
                // handed to FabricAdjacentBreakSupport under the same "#fire" actor.
                FabricAdjacentBreakSupport.processAdjacentBreaks(level, pos, oldState, "#fire", null, config.naturalBreakEnabled(), FabricAdjacentBreakSupport.SCAN_NONE);
            }
        }
    }

    /**
     * Logs each snapshot position whose state changed since capture: air became air is skipped by
     * the equality test, non-air becoming air is a break, and any change to a non-air state is a
     * place of the new state.
     */
    private static void logGrowthChanges(ServerLevel level, BlockPos origin, String actor, Map<BlockPos, BlockState> before, GrowthType type) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || level == null || actor == null || before == null || before.isEmpty() || !growthEnabled(config, type)) {
            return;
        }
        // Trees and mushrooms are credited to whoever placed the block at the origin when a record
        // exists.
        if (type == GrowthType.TREE || type == GrowthType.MUSHROOM) {
            actor = resolveStructureGrowthActor(runtime, level, origin, actor);
        }
        // The blacklist is checked once for the resolved actor; entries below are built without
        // block-entity data, unlike logBlock.
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        String world = FabricEventSupport.worldName(level);
        long now = System.currentTimeMillis();
        for (Map.Entry<BlockPos, BlockState> entry : before.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState oldState = entry.getValue();
            BlockState newState = level.getBlockState(pos);
            if (oldState == null || newState == null || oldState.equals(newState)) {
                continue;
            }
            if (newState.isAir()) {
                if (!oldState.isAir()) {
                    runtime.log(new LogEntry(now, actor, "block_break", world, pos.getX(), pos.getY(), pos.getZ(), FabricEventSupport.blockData(oldState)));
                }
            }
            else {
                runtime.log(new LogEntry(now, actor, "block_place", world, pos.getX(), pos.getY(), pos.getZ(), FabricEventSupport.blockData(newState)));
            }
        }
    }

    /**
     * Tries the placement cache and then the database for the origin; a null or blank result, or a
     * null runtime, level or origin, keeps defaultActor.
     */
    private static String resolveStructureGrowthActor(CoreProtectRuntime runtime, ServerLevel level, BlockPos origin, String defaultActor) {
        if (runtime == null || level == null || origin == null) {
            return defaultActor;
        }
        String world = FabricEventSupport.worldName(level);
        int worldId = FabricEventSupport.worldId(runtime, world);
        String placed = BlockLookup.whoPlacedCache(world, origin.getX(), origin.getY(), origin.getZ(), worldId);
        if (placed == null || placed.isBlank()) {
            placed = BlockLookup.whoPlaced(runtime, world, origin.getX(), origin.getY(), origin.getZ());
        }
        return placed == null || placed.isBlank() ? defaultActor : placed;
    }

    /**
     * Defaults to running the spread duplicate check.
     */
    private static void logConfiguredBlockChange(ServerLevel level, String actor, BlockPos pos, BlockState before, BlockState after, GrowthType type) {
        logConfiguredBlockChange(level, actor, pos, before, after, type, true);
    }

    /**
     * checkSpread is false when the caller has already run the spread check for this growth step
     * (bamboo): a second check of the same position and type would always report a duplicate.
     */
    private static void logConfiguredBlockChange(ServerLevel level, String actor, BlockPos pos, BlockState before, BlockState after, GrowthType type, boolean checkSpread) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || level == null || actor == null || pos == null || after == null || before == null || before.equals(after) || !growthEnabled(config, type)) {
            return;
        }
        String world = FabricEventSupport.worldName(level);
        // The populated-chunk test runs before the spread check, so suppressed population changes
        // never reach DuplicateSuppression.
        if (shouldSuppressPopulatedChunkPlace(actor, level, pos)) {
            return;
        }
        // Only VINE and SCULK types take the spread check; TREE, MUSHROOM and PORTAL changes
        // passed here skip it.
        if (checkSpread && config.duplicateSuppressionEnabled() && (type == GrowthType.VINE || type == GrowthType.SCULK) && DuplicateSuppression.shouldSuppressSpread(world, pos, blockType(after))) {
            return;
        }
        if (after.isAir()) {
            if (!before.isAir()) {
                logBlock(runtime, actor, "block_break", level, pos, before);
            }
        }
        else {
            logBlock(runtime, actor, "block_place", level, pos, after);
        }
    }

    /**
     * Each growth type maps to exactly one config toggle; the switch covers every enum constant.
     */
    private static boolean growthEnabled(CoreProtectConfig config, GrowthType type) {
        return switch (type) {
            case TREE -> config.treeGrowthEnabled();
            case MUSHROOM -> config.mushroomGrowthEnabled();
            case VINE -> config.vineGrowthEnabled();
            case SCULK -> config.sculkSpreadEnabled();
            case PORTAL -> config.portalsEnabled();
        };
    }

    /**
     * Reads the block entity at pos at call time, so the logged data reflects the block entity
     * present now; blacklisted actors log nothing.
     */
    private static void logBlock(CoreProtectRuntime runtime, String actor, String action, ServerLevel level, BlockPos pos, BlockState state) {
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        runtime.log(new LogEntry(System.currentTimeMillis(), actor, action, FabricEventSupport.worldName(level), pos.getX(), pos.getY(), pos.getZ(), FabricEventSupport.blockData(state, level.getBlockEntity(pos))));
    }

    // Skips liquid and vine placements that happen while a freshly generated chunk is still populating.
    private static boolean shouldSuppressPopulatedChunkPlace(String actor, ServerLevel level, BlockPos pos) {
        if (actor == null || level == null || pos == null) {
            return false;
        }
        // Water uses the 60 s window and lava and vine the 240 s window; every other actor is
        // never suppressed.
        boolean water = "#water".equals(actor);
        if (!water && !"#lava".equals(actor) && !"#vine".equals(actor)) {
            return false;
        }
        // The arithmetic shift by 4 converts block coordinates to chunk coordinates and also works
        // for negatives: x = -1 gives chunk -1 and x = 17 gives chunk 1.
        String key = chunkKey(FabricEventSupport.worldName(level), pos.getX() >> 4, pos.getZ() >> 4);
        Long generatedAt = POPULATED_CHUNKS.get(key);
        if (generatedAt == null) {
            return false;
        }
        // Example: water at 90 s is not suppressed (90 > 60) and the entry is kept (90 ≤ 240),
        // while lava at 90 s is suppressed; at 300 s the entry is deleted.
        long age = System.currentTimeMillis() - generatedAt;
        if (age <= (water ? POPULATED_WATER_SUPPRESSION_MILLIS : POPULATED_CHUNK_TTL_MILLIS)) {
            return true;
        }
        if (age > POPULATED_CHUNK_TTL_MILLIS) {
            POPULATED_CHUNKS.remove(key);
        }
        return false;
    }

    /**
     * Must match the key built in register(), which uses this same helper.
     */
    private static String chunkKey(String world, int chunkX, int chunkZ) {
        return world + "|" + chunkX + "|" + chunkZ;
    }

    private static String gravityActor(ServerLevel level, BlockPos pos, BlockState state) {
        GravityAttribution attribution = gravityAttribution(FabricEventSupport.worldName(level), pos, state);
        return attribution == null ? "#gravity" : attribution.actor();
    }

    /**
     * The entry is returned only when its stored type equals the current state's type, and it is
     * not removed by the read.
     */
    private static GravityAttribution gravityAttribution(String world, BlockPos pos, BlockState state) {
        cleanupGravityCaches();
        GravityAttribution attribution = GRAVITY_ATTRIBUTIONS.get(locationKey(world, pos));
        if (attribution == null) {
            return null;
        }
        if (!attribution.type().equals(blockType(state))) {
            return null;
        }
        return attribution;
    }

    /**
     * Scans both maps in full on each call, so the cost grows with their size.
     */
    private static void cleanupGravityCaches() {
        long now = System.currentTimeMillis();
        GRAVITY_ATTRIBUTIONS.entrySet().removeIf(entry -> now - entry.getValue().updatedAt() > GRAVITY_CACHE_TTL_MILLIS);
        FALLING_BLOCK_ORIGINS.entrySet().removeIf(entry -> now - entry.getValue().updatedAt() > GRAVITY_CACHE_TTL_MILLIS);
    }

    private static boolean isGravityBlock(BlockState state) {
        return state != null && state.getBlock() instanceof FallingBlock;
    }

    private static boolean isTrackedFallingAttachment(BlockState state) {
        return FabricAttachableBlockGroups.tracksTopBottom(state);
    }

    /**
     * A lower-cased registry id such as "minecraft:sand", or "unknown" when none is found;
     * gravity, fire-ignite and spread keys all compare against this form.
     */
    private static String blockType(BlockState state) {
        Identifier id = state == null || state.getBlock() == null ? null : BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id == null ? "unknown" : id.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Same format as fireIgniteKey and tntPrimeKey; their maps are separate, so equal keys do not
     * collide.
     */
    private static String locationKey(String world, BlockPos pos) {
        return world + "|" + pos.getX() + "|" + pos.getY() + "|" + pos.getZ();
    }

    /**
     * No world-bounds check is made here; snapshotFireArea reads every one of the 27 positions.
     */
    private static List<BlockPos> fireScanPositions(BlockPos center) {
        List<BlockPos> positions = new ArrayList<>();
        for (int x = center.getX() - FIRE_SCAN_RADIUS; x <= center.getX() + FIRE_SCAN_RADIUS; x++) {
            for (int y = center.getY() - FIRE_SCAN_RADIUS; y <= center.getY() + FIRE_SCAN_RADIUS; y++) {
                for (int z = center.getZ() - FIRE_SCAN_RADIUS; z <= center.getZ() + FIRE_SCAN_RADIUS; z++) {
                    positions.add(new BlockPos(x, y, z));
                }
            }
        }
        return positions;
    }

    /**
     * Logs the TNT block's removal as a break under the explosions setting; the actor comes from
     * the primer or from nearby player placements.
     */
    public static void logTntPrime(ServerLevel level, BlockPos pos, BlockState state, LivingEntity primer) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.explosionsEnabled() || level == null || pos == null || state == null || !state.is(Blocks.TNT)) {
            return;
        }
        String actor = tntPrimeActor(level, pos, primer);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "block_break", FabricEventSupport.worldName(level), pos.getX(), pos.getY(), pos.getZ(), FabricEventSupport.blockData(state)));
    }

    /**
     * An out-of-world block below counts as natural, and a lightable block below does not. Air
     * below needs a neighbour that can catch fire, and so does lava or a lava cauldron below; any
     * other block below passes.
     */
    private static boolean shouldLogNaturalFireIgnite(ServerLevel level, BlockPos pos) {
        BlockPos below = pos.below();
        if (!level.isInWorldBounds(below)) {
            return true;
        }
        BlockState belowState = level.getBlockState(below);
        if (FabricAttachableBlockGroups.isLightable(belowState)) {
            return false;
        }
        if (belowState.isAir() && !hasAdjacentBurnableBlock(level, pos)) {
            return false;
        }
        if (belowState.is(Blocks.LAVA) || belowState.is(Blocks.LAVA_CAULDRON)) {
            return hasAdjacentBurnableBlock(level, pos);
        }
        return true;
    }

    /**
     * Checks all six faces and skips positions outside the world.
     */
    private static boolean hasAdjacentBurnableBlock(ServerLevel level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos scanPos = pos.relative(direction);
            if (!level.isInWorldBounds(scanPos)) {
                continue;
            }
            BlockState scanState = level.getBlockState(scanPos);
            if (canCatchFire(level, scanPos, scanState)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Consumes the pending ignite so it credits only one ignition; without a fresh entry the actor
     * is "#fire".
     */
    private static String resolveFireIgniteActor(ServerLevel level, BlockPos pos) {
        cleanupFireIgnites();
        PendingFireIgnite pending = PENDING_FIRE_IGNITES.remove(fireIgniteKey(FabricEventSupport.worldName(level), pos));
        if (pending != null) {
            return pending.actor();
        }
        return "#fire";
    }

    /**
     * Soul sand or soul soil below yields soul fire's default state; otherwise the observed state
     * is kept.
     */
    private static BlockState resolveIgnitedFireState(ServerLevel level, BlockPos pos, BlockState defaultFire) {
        BlockPos below = pos.below();
        if (level.isInWorldBounds(below)) {
            BlockState belowState = level.getBlockState(below);
            if (belowState.is(Blocks.SOUL_SAND) || belowState.is(Blocks.SOUL_SOIL)) {
                return Blocks.SOUL_FIRE.defaultBlockState();
            }
        }
        return defaultFire;
    }

    /**
     * Any block other than air, fire, lava or water with a non-empty collision shape counts;
     * flammability is not checked.
     */
    private static boolean canCatchFire(ServerLevel level, BlockPos pos, BlockState state) {
        if (state == null || state.isAir() || isFire(state) || state.is(Blocks.LAVA) || state.is(Blocks.WATER)) {
            return false;
        }
        return !state.getCollisionShape(level, pos, CollisionContext.empty()).isEmpty();
    }

    /**
     * Only the "#tnt" fallback triggers the neighbour search, so a resolved primer always wins.
     */
    private static String tntPrimeActor(ServerLevel level, BlockPos pos, LivingEntity primer) {
        String actor = entityActor(primer);
        if (!"#tnt".equals(actor)) {
            return actor;
        }
        return fireIgniteActor(level, pos, actor);
    }

    /**
     * Checks pos and then its six neighbours in the listed order. The first player placer (not
     * "#") whose recorded type contains "fire" or "air" wins; for example, fire a player placed
     * directly above the TNT credits that player.
     */
    private static String fireIgniteActor(ServerLevel level, BlockPos pos, String fallback) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null || level == null || pos == null) {
            return fallback;
        }
        String world = FabricEventSupport.worldName(level);
        int worldId = FabricEventSupport.worldId(runtime, world);
        BlockPos[] positions = { pos, pos.above(), pos.north(), pos.south(), pos.east(), pos.west(), pos.below() };
        for (BlockPos relative : positions) {
            String placer = BlockPlacementCache.lookupPlacer(worldId, relative.getX(), relative.getY(), relative.getZ());
            String placedType = BlockPlacementCache.lookupPlacedType(worldId, relative.getX(), relative.getY(), relative.getZ());
            if (placer.isBlank() || placer.startsWith("#")) {
                continue;
            }
            if (placedType.contains("fire") || placedType.contains("air")) {
                return placer;
            }
        }
        return fallback;
    }

    /**
     * Players resolve to their actor name, and projectiles to their owner (a player, or "#" plus
     * the owner's type path, such as "#skeleton"). Other living entities use their own type path;
     * null, ownerless projectiles and other entities fall back to "#tnt".
     */
    private static String entityActor(Entity entity) {
        if (entity instanceof Player player) {
            return FabricEventSupport.actor(player);
        }
        if (entity instanceof Projectile projectile) {
            Entity owner = projectile.getOwner();
            if (owner instanceof Player ownerPlayer) {
                return FabricEventSupport.actor(ownerPlayer);
            }
            if (owner != null) {
                Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(owner.getType());
                if (id != null) {
                    return "#" + id.getPath().toLowerCase(Locale.ROOT);
                }
            }
        }
        else if (entity instanceof LivingEntity livingEntity) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(livingEntity.getType());
            if (id != null) {
                return "#" + id.getPath().toLowerCase(Locale.ROOT);
            }
        }
        return "#tnt";
    }

    /**
     * Called before each seed and each resolve, so stale ignitions are dropped without a
     * scheduler.
     */
    private static void cleanupFireIgnites() {
        long now = System.currentTimeMillis();
        PENDING_FIRE_IGNITES.entrySet().removeIf(entry -> now - entry.getValue().updatedAt() > FIRE_IGNITE_TTL_MILLIS);
    }

    private static String fireIgniteKey(String world, BlockPos pos) {
        return world + "|" + pos.getX() + "|" + pos.getY() + "|" + pos.getZ();
    }

    private static String tntPrimeKey(String world, BlockPos pos) {
        return world + "|" + pos.getX() + "|" + pos.getY() + "|" + pos.getZ();
    }

    private static boolean isFire(BlockState state) {
        return state != null && (state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE));
    }

    /**
     * Iterates a copy of the original keys, so blocks added here are not scanned again, which
     * limits expansion to one step. It checks east, west, south, north and above, but never below.
     */
    private static void expandExplosionBlocks(ServerLevel level, Map<BlockPos, BlockState> blockMap) {
        List<BlockPos> originalPositions = List.copyOf(blockMap.keySet());
        for (BlockPos pos : originalPositions) {
            for (int scan = 0; scan < 5; scan++) {
                BlockPos scanPos = switch (scan) {
                    case 0 -> pos.east();
                    case 1 -> pos.west();
                    case 2 -> pos.south();
                    case 3 -> pos.north();
                    default -> pos.above();
                };
                if (blockMap.containsKey(scanPos)) {
                    continue;
                }
                BlockState scanState = level.getBlockState(scanPos);
                // A neighbour is added only when it is non-air and belongs to at least one
                // FabricAttachableBlockGroups tracking group.
                if (scanState.isAir() || (!FabricAttachableBlockGroups.tracksAny(scanState)
                    && !FabricAttachableBlockGroups.tracksTop(scanState)
                    && !FabricAttachableBlockGroups.tracksTopBottom(scanState)
                    && !FabricAttachableBlockGroups.tracksBottom(scanState)
                    && !FabricAttachableBlockGroups.tracksSide(scanState))) {
                    continue;
                }
                blockMap.put(scanPos.immutable(), scanState);
                if (!FabricDoubleBlockSupport.isBisected(scanState)) {
                    continue;
                }
                // If the lower-half position equals scanPos, this is the lower half and its
                // partner is above; otherwise the partner is below.
                BlockPos partner = FabricDoubleBlockSupport.lowerPos(scanPos, scanState).equals(scanPos)
                    ? scanPos.above()
                    : scanPos.below();
                if (level.isInWorldBounds(partner) && !blockMap.containsKey(partner)) {
                    blockMap.put(partner.immutable(), level.getBlockState(partner));
                }
            }
        }
    }

    /**
     * The centre block is checked first, so "minecraft:red_bed" gives "#bed"; then the entity
     * classes in order. An unmatched entity becomes "#" plus its type path, and null with no
     * centre gives "#explosion".
     */
    private static String explosionActor(Entity source, BlockState centerState) {
        if (centerState != null && !centerState.isAir()) {
            String type = FabricEventSupport.blockType(centerState).toLowerCase(Locale.ROOT);
            if (type.contains("respawn_anchor")) {
                return "#respawn_anchor";
            }
            if (type.contains("_bed")) {
                return "#bed";
            }
        }
        if (source instanceof PrimedTnt || source instanceof MinecartTNT) {
            return "#tnt";
        }
        if (source instanceof Creeper) {
            return "#creeper";
        }
        if (source instanceof Fireball fireball) {
            return fireballActor(fireball);
        }
        if (source instanceof EnderDragon || source instanceof EnderDragonPart) {
            return "#enderdragon";
        }
        if (source instanceof WitherBoss || source instanceof WitherSkull) {
            return "#wither";
        }
        if (source != null) {
            String type = entityType(source);
            if (type.endsWith(":end_crystal")) {
                return "#end_crystal";
            }
            return "#" + shortType(type);
        }
        return "#explosion";
    }

    /**
     * A player owner gives the player's actor and a ghast gives "#ghast". Other living owners give
     * "#" plus their type path; null or non-living owners give "#explosion".
     */
    private static String fireballActor(Fireball fireball) {
        Entity owner = fireball.getOwner();
        if (owner instanceof Player player) {
            return FabricEventSupport.actor(player);
        }
        if (owner instanceof Ghast) {
            return "#ghast";
        }
        if (owner instanceof LivingEntity living) {
            return "#" + shortType(entityType(living));
        }
        return "#explosion";
    }

    /**
     * Only dragon and wither explosions need the entity-change setting in addition to the
     * explosions setting.
     */
    private static boolean requiresEntityChange(String actor) {
        return "#enderdragon".equals(actor) || "#wither".equals(actor);
    }

    /**
     * Returns the lower-cased "namespace:path" id, or "unknown" for a null entity, a null type or
     * an unregistered type.
     */
    private static String entityType(Entity entity) {
        Identifier id = entity == null || entity.getType() == null ? null : BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return id == null ? "unknown" : id.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Strips everything up to the first colon: "minecraft:creeper" gives "creeper"; text without a
     * colon is returned unchanged.
     */
    private static String shortType(String type) {
        if (type == null) {
            return "unknown";
        }
        int namespace = type.indexOf(':');
        return namespace >= 0 ? type.substring(namespace + 1) : type;
    }

    /**
     * Selects the config toggle in growthEnabled; VINE also covers amethyst, chorus and bamboo,
     * and VINE and SCULK alone get the spread duplicate check.
     */
    private enum GrowthType {
        TREE,
        MUSHROOM,
        VINE,
        SCULK,
        PORTAL
    }

    /**
     * type is compared with the current block type on lookup; updatedAt drives the 30 s expiry.
     */
    private record GravityAttribution(String actor, String type, long updatedAt) {
    }

    /**
     * Stores the world name with the position, so the origin lookup uses the world where the fall
     * started.
     */
    private record FallingBlockOrigin(String world, BlockPos pos, long updatedAt) {
    }

    /**
     * blockType is stored but only actor and updatedAt are read.
     */
    private record PendingFireIgnite(String actor, String blockType, long updatedAt) {
    }

    /**
     * Holds the state captured at prime time, so the log still has the TNT state after the block
     * is gone.
     */
    private record PendingTntPrime(BlockState state, LivingEntity primer) {
    }

    /**
     * Feeds only duplicate suppression, not the log entries themselves.
     */
    public record PistonCheck(BlockPos pos, BlockState state) {
    }

    /**
     * A destroyed move, or one with a null destination, logs only the break at from.
     */
    public record PistonMove(BlockPos from, BlockState state, BlockPos to, boolean destroyed) {
    }

    public record PistonMoveBatch(List<PistonCheck> checks, List<PistonMove> moves) {
        /**
         * A shared empty batch for callers with nothing to report; logPistonMoves returns at once
         * for it.
         */
        public static final PistonMoveBatch EMPTY = new PistonMoveBatch(List.of(), List.of());
    }
}
