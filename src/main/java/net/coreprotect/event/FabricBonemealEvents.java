/*
 * Wraps bone-meal growth so that blocks it creates are logged as "block_place" entries. Every
 * public overload resolves an actor string, either directly or from a player via
 * `FabricEventSupport.actor`, and a `BonemealAction`, which defaults to `BoneMealItem.growCrop` or
 * `growWaterPlant`. Off a `ServerLevel` the action simply runs without logging. On a server,
 * `applyBonemeal` snapshots the surrounding area, runs the action while a per-thread depth counter
 * is raised, and, if the action reports success, diffs the snapshot against the world.
 * `logBonemealChanges` then resolves the user, applies config, growth-type and duplicate filters,
 * and logs each changed position with a single shared timestamp.
 */
package net.coreprotect.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.DuplicateSuppression;
import net.coreprotect.util.RedstoneInteractionCache;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FabricBonemealEvents {

    private static final TagKey<Block> SAPLINGS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("saplings"));
    /** Nesting depth of bone-meal applications running on the current thread. */
    private static final ThreadLocal<Integer> BONEMEAL_DEPTH = ThreadLocal.withInitial(() -> 0);

    private FabricBonemealEvents() {
    }

    public static boolean applyCropBonemeal(ItemStack stack, Level level, BlockPos pos, Player player) {
        return applyCropBonemeal(stack, level, pos, FabricEventSupport.actor(player),
                () -> BoneMealItem.growCrop(stack, level, pos));
    }

    public static boolean applyCropBonemeal(ItemStack stack, Level level, BlockPos pos, String actor) {
        return applyCropBonemeal(stack, level, pos, actor, () -> BoneMealItem.growCrop(stack, level, pos));
    }

    public static boolean applyCropBonemeal(ItemStack stack, Level level, BlockPos pos, Player player,
            BonemealAction action) {
        return applyCropBonemeal(stack, level, pos, FabricEventSupport.actor(player), action);
    }

    public static boolean applyCropBonemeal(ItemStack stack, Level level, BlockPos pos, String actor,
            BonemealAction action) {
        // Only server levels are snapshotted and logged; on any other level the action's result is
        // returned unchanged.
        if (level instanceof ServerLevel serverLevel) {
            return applyBonemeal(serverLevel, pos, actor, action);
        }
        return action.apply();
    }

    public static boolean applyWaterPlantBonemeal(ItemStack stack, Level level, BlockPos pos, Direction direction,
            Player player) {
        return applyWaterPlantBonemeal(stack, level, pos, direction, FabricEventSupport.actor(player),
                () -> BoneMealItem.growWaterPlant(stack, level, pos, direction));
    }

    public static boolean applyWaterPlantBonemeal(ItemStack stack, Level level, BlockPos pos, Direction direction,
            String actor) {
        return applyWaterPlantBonemeal(stack, level, pos, direction, actor,
                () -> BoneMealItem.growWaterPlant(stack, level, pos, direction));
    }

    public static boolean applyWaterPlantBonemeal(ItemStack stack, Level level, BlockPos pos, Direction direction,
            Player player, BonemealAction action) {
        return applyWaterPlantBonemeal(stack, level, pos, direction, FabricEventSupport.actor(player), action);
    }

    public static boolean applyWaterPlantBonemeal(ItemStack stack, Level level, BlockPos pos, Direction direction,
            String actor, BonemealAction action) {
        if (level instanceof ServerLevel serverLevel) {
            return applyBonemeal(serverLevel, pos, actor, action);
        }
        return action.apply();
    }

    /**
     * True while any `applyBonemeal` call on this thread is still inside its action, including
     * nested ones.
     */
    public static boolean isApplyingBonemeal() {
        return BONEMEAL_DEPTH.get() > 0;
    }

    private static boolean applyBonemeal(ServerLevel level, BlockPos origin, String actor, BonemealAction action) {
        // The snapshot must be taken before the action runs, because it is the only record of the
        // pre-growth states that the diff later compares against.
        Map<BlockPos, BlockState> before = FabricEnvironmentalEvents.snapshotBlockArea(level, origin, 8, 4, 32);
        // A counter rather than a flag, so that a nested application does not clear the state of
        // the outer one.
        BONEMEAL_DEPTH.set(BONEMEAL_DEPTH.get() + 1);
        boolean applied;
        try {
            applied = action.apply();
        } finally {
            // Runs even if the action throws; at zero the thread-local is removed instead of being
            // left set to 0.
            int depth = BONEMEAL_DEPTH.get() - 1;
            if (depth <= 0) {
                BONEMEAL_DEPTH.remove();
            } else {
                BONEMEAL_DEPTH.set(depth);
            }
        }
        // A failed or refused application logs nothing, even if some block in the area changed
        // meanwhile.
        if (applied) {
            logBonemealChanges(level, origin, actor, before);
        }
        return applied;
    }

    private static void logBonemealChanges(ServerLevel level, BlockPos origin, String actor,
            Map<BlockPos, BlockState> before) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockPlaceEnabled() || level == null || origin == null
                || before == null || before.isEmpty()) {
            return;
        }

        // A null or blank actor becomes "#bonemeal", and only that placeholder is replaced by a
        // user cached for the origin position in `RedstoneInteractionCache`.
        String user = actor != null && !actor.isBlank() ? actor : "#bonemeal";
        String world = FabricEventSupport.worldName(level);
        if ("#bonemeal".equals(user)) {
            String cached = RedstoneInteractionCache.resolve(world, origin.getX(), origin.getY(), origin.getZ(), 50L);
            if (cached != null && !cached.isBlank()) {
                user = cached;
            }
        }
        if (FabricEventSupport.isBlacklisted(runtime, user)) {
            return;
        }

        List<GrownBlock> grownBlocks = grownBlocks(level, before);
        // The origin state comes from the snapshot, so the decision rests on what was planted
        // before growth, not on what stands there now.
        if (grownBlocks.isEmpty() || shouldSkipGrowth(config, before.get(origin), origin, grownBlocks)) {
            return;
        }
        // Suppression applies only when the user is exactly "#dispenser"; bone meal from players
        // or from the placeholder user is never suppressed here.
        if (config.duplicateSuppressionEnabled() && "#dispenser".equals(user)
                && DuplicateSuppression.shouldSuppressBonemeal(world, origin, duplicateEntries(grownBlocks))) {
            return;
        }

        long now = System.currentTimeMillis();
        for (GrownBlock grown : grownBlocks) {
            BlockPos pos = grown.pos();
            runtime.log(new LogEntry(now, user, "block_place", world, pos.getX(), pos.getY(), pos.getZ(),
                    FabricEventSupport.blockData(grown.state(), level.getBlockEntity(pos))));
        }
    }

    private static List<DuplicateSuppression.BlockStateEntry> duplicateEntries(List<GrownBlock> grownBlocks) {
        List<DuplicateSuppression.BlockStateEntry> entries = new ArrayList<>();
        if (grownBlocks == null) {
            return entries;
        }
        for (GrownBlock grown : grownBlocks) {
            if (grown == null || grown.pos() == null || grown.state() == null) {
                continue;
            }
            entries.add(new DuplicateSuppression.BlockStateEntry(grown.pos(),
                    FabricEventSupport.blockType(grown.state()),
                    FabricEventSupport.blockData(grown.state())));
        }
        return entries;
    }

    /**
     * Only positions that changed to a non-air state count, so blocks removed by growth are not
     * logged. For example, a sapling whose position becomes a log, plus three new leaf positions,
     * yields four entries.
     */
    private static List<GrownBlock> grownBlocks(ServerLevel level, Map<BlockPos, BlockState> before) {
        List<GrownBlock> grownBlocks = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockState> entry : before.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState oldState = entry.getValue();
            BlockState newState = level.getBlockState(pos);
            if (oldState != null && newState != null && !oldState.equals(newState) && !newState.isAir()) {
                grownBlocks.add(new GrownBlock(pos, newState));
            }
        }
        return grownBlocks;
    }

    /**
     * For a mushroom or fungus origin, or a sapling origin, growth is skipped when its config
     * switch is off or when the only change is at the origin itself, such as a sapling advancing a
     * stage. For an empty origin, more than one changed block including a log is treated as tree
     * growth. Everything else is logged.
     */
    private static boolean shouldSkipGrowth(CoreProtectConfig config, BlockState originState, BlockPos origin,
            List<GrownBlock> grownBlocks) {
        boolean singleBlockGrowth = grownBlocks.size() == 1 && grownBlocks.get(0).pos().equals(origin);
        if (isMushroomGrowthBlock(originState)) {
            return !config.mushroomGrowthEnabled() || singleBlockGrowth;
        }
        if (originState != null && originState.is(SAPLINGS)) {
            return !config.treeGrowthEnabled() || singleBlockGrowth;
        }
        if (originState == null || originState.isAir()) {
            if (grownBlocks.size() > 1 && containsLog(grownBlocks)) {
                return !config.treeGrowthEnabled();
            }
            return false;
        }
        return false;
    }

    private static boolean containsLog(List<GrownBlock> grownBlocks) {
        for (GrownBlock grown : grownBlocks) {
            if (grown.state().is(BlockTags.LOGS)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches crimson and warped fungus explicitly, and any block whose type string from
     * `FabricEventSupport.blockType` contains "mushroom".
     */
    private static boolean isMushroomGrowthBlock(BlockState state) {
        if (state == null) {
            return false;
        }
        return state.is(Blocks.CRIMSON_FUNGUS)
                || state.is(Blocks.WARPED_FUNGUS)
                || FabricEventSupport.blockType(state).contains("mushroom");
    }

    /**
     * Pairs a changed position with its state after growth.
     */
    private record GrownBlock(BlockPos pos, BlockState state) {
    }

    /**
     * Performs the actual growth and returns whether it took effect; that result controls whether
     * any logging happens.
     */
    @FunctionalInterface
    public interface BonemealAction {
        boolean apply();
    }
}
