/*
 * Finds and logs blocks that lose their support when a block is broken. processAdjacentBreaks
 * walks the broken position's six neighbours, filters each through FabricAttachableBlockGroups and
 * the attachment checks at the bottom of the class, and passes each survivor to logAdjacentBreak.
 * That method writes the block_break entry along with container, sign, ice-melt and waterlogging
 * follow-ups. A stack of the same vertical block is followed one level per call by
 * verticalBreakScan re-entering the private overload. Every helper shares the scan numbering: 1 to
 * 6 index SCAN_DIRECTIONS offset by one.
 */
package net.coreprotect.event;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.database.BlockPlacementCache;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.FabricDoubleBlockSupport;
import net.coreprotect.util.FacingProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;

/**
 * Six-direction adjacent block-break scan.
 */
public final class FabricAdjacentBreakSupport {

    /**
     * Each scan number equals its SCAN_DIRECTIONS position plus one, so SCAN_TOP means UP and
     * SCAN_BOTTOM means DOWN. SCAN_NONE matches no loop index, so passing it skips nothing.
     */
    public static final int SCAN_NONE = 0;
    public static final int SCAN_TOP = 5;
    public static final int SCAN_BOTTOM = 6;

    /**
     * The order is load-bearing: railAttached and the scan == 4 checks assume 1 is east, 2 west, 3
     * south and 4 north.
     */
    private static final Direction[] SCAN_DIRECTIONS = new Direction[] { Direction.EAST, Direction.WEST, Direction.SOUTH,
            Direction.NORTH, Direction.UP, Direction.DOWN };

    private FabricAdjacentBreakSupport() {
    }

    /**
     * The integrity flag is always false here, so endScan is 7 and the broken block itself is
     * never logged by this entry point.
     */
    public static void processAdjacentBreaks(ServerLevel level, BlockPos brokenPos, BlockState brokenState, String actor,
                                             Player player, boolean naturalBreak, int skipScanIndex) {
        processAdjacentBreaks(level, brokenPos, brokenState, actor, player, naturalBreak, skipScanIndex, false);
    }

    /**
     * integrityAlreadySatisfied is true only when verticalBreakScan recurses. That raises endScan
     * to 8, so scan 7 logs the stacked block being recursed on.
     */
    private static void processAdjacentBreaks(ServerLevel level, BlockPos brokenPos, BlockState brokenState, String actor,
                                              Player player, boolean naturalBreak, int skipScanIndex, boolean integrityAlreadySatisfied) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockBreakEnabled() || level == null || brokenPos == null
                || brokenState == null || brokenState.isAir()) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        // Scans 1-6 check the neighbours in SCAN_DIRECTIONS order; scan 7 is the broken block itself.
        int startScan = naturalBreak ? 1 : 7;
        // endScan is exclusive.
        int endScan = integrityAlreadySatisfied ? 8 : 7;
        String world = FabricEventSupport.worldName(level);
        for (int scan = startScan; scan < endScan; scan++) {
            // The recursion passes the scan pointing back at the block that started it. For
            // example, a block found above (scan 5) is rescanned with 6 skipped, so its own rescan
            // does not look down at the original broken position again.
            if (scan == skipScanIndex) {
                continue;
            }
            // These defaults are kept for scan 7, which tests the broken block itself and is
            // always valid.
            BlockPos targetPos = brokenPos;
            BlockState targetState = brokenState;
            boolean valid = true;

            if (scan < 7) {
                Direction direction = SCAN_DIRECTIONS[scan - 1];
                targetPos = brokenPos.relative(direction);
                targetState = level.getBlockState(targetPos);

                if (targetState.isAir()) {
                    valid = false;
                }
                else if (scan == SCAN_TOP && shouldSeedGravity(level, targetState)) {
                    FabricEnvironmentalEvents.seedGravityColumnAttribution(level, targetPos, actor);
                }

                // Blocks not grouped as attachable on any side go through per-direction rules.
                // Blocks grouped as attachable on any side skip straight to the shape checks in
                // the else branch.
                if (!FabricAttachableBlockGroups.tracksAny(targetState)) {
                    if (scan == SCAN_TOP || scan == SCAN_BOTTOM) {
                        // True means the neighbour is the same vertical block and was already
                        // handled by recursion, so it is not logged a second time here.
                        if (verticalBreakScan(level, actor, player, brokenPos, brokenState, targetPos, targetState, scan)) {
                            valid = false;
                        }
                        else if (scan == SCAN_TOP && !FabricAttachableBlockGroups.tracksTop(targetState)
                                && !FabricAttachableBlockGroups.tracksTopBottom(targetState)) {
                            valid = false;
                        }
                        else if (scan == SCAN_BOTTOM && !FabricAttachableBlockGroups.tracksBottom(targetState)
                                && !FabricAttachableBlockGroups.tracksTopBottom(targetState)) {
                            valid = false;
                        }
                        else if (scan == 4 && !FabricAttachableBlockGroups.tracksTop(targetState)) {
                            valid = false;
                        }
                        else if (!isAttached(brokenPos, targetPos, targetState, scan)) {
                            valid = false;
                        }
                    }
                    else if (!FabricAttachableBlockGroups.tracksSide(targetState)) {
                        valid = false;
                    }
                    else if (targetState.getBlock() instanceof RailBlock && !railAttached(brokenPos, targetPos, targetState, scan)) {
                        valid = false;
                    }
                    else if (targetState.is(BlockTags.BEDS) && !brokenState.is(BlockTags.BEDS)) {
                        valid = false;
                    }
                    else if (!isAttached(brokenPos, targetPos, targetState, scan)) {
                        valid = false;
                    }

                    // Breaking a piston head always logs the piston base behind it, overriding any
                    // rejection above.
                    if (!valid && brokenState.is(Blocks.PISTON_HEAD)
                            && (targetState.is(Blocks.PISTON) || targetState.is(Blocks.STICKY_PISTON))) {
                        valid = true;
                    }
                }
                else {
                    // A piston head is logged only when its piston base was the block broken.
                    if (targetState.is(Blocks.PISTON_HEAD) && !brokenState.is(Blocks.PISTON)
                            && !brokenState.is(Blocks.STICKY_PISTON)) {
                        valid = false;
                    }
                    else if (targetState.getBlock() instanceof BellBlock && !bellAttached(brokenPos, targetPos, targetState, scan)) {
                        valid = false;
                    }
                    else if (FabricAttachableBlockGroups.isButtonOrLever(targetState)
                            && !isAttached(brokenPos, targetPos, targetState, scan)) {
                        valid = false;
                    }
                    else if (!isAttached(brokenPos, targetPos, targetState, scan)) {
                        valid = false;
                    }
                }
            }

            if (valid) {
                logAdjacentBreak(runtime, config, level, world, targetPos, targetState, actor, player, brokenState);
            }
        }
    }

    /**
     * Logs the water left behind by melted ice as a block_place by the actor. It is skipped when
     * placement logging is off or the actor is blank or blacklisted.
     */
    public static void logIceMeltWater(CoreProtectRuntime runtime, CoreProtectConfig config, ServerLevel level,
                                        String actor, BlockPos pos) {
        if (runtime == null || config == null || !config.blockPlaceEnabled() || level == null || pos == null
                || actor == null || actor.isBlank()) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        int worldId = FabricEventSupport.worldId(runtime, FabricEventSupport.worldName(level));
        // A world id of 0 or below means the world has no usable id, so only the placement cache
        // update is skipped and the log entry is still written.
        if (worldId > 0) {
            BlockPlacementCache.recordLookupResult(worldId, pos.getX(), pos.getY(), pos.getZ(),
                    actor,
                    "minecraft:water");
        }
        BlockState water = Blocks.WATER.defaultBlockState();
        String world = FabricEventSupport.worldName(level);
        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "block_place", world, pos.getX(), pos.getY(),
                pos.getZ(), FabricEventSupport.blockData(water)));
        // Seeds the liquid-spread attribution from this position, so water flowing out of it is
        // credited to the same actor.
        FabricLiquidEvents.seedSpreadSource(level, actor, pos, water);
    }

    private static void logAdjacentBreak(CoreProtectRuntime runtime, CoreProtectConfig config, ServerLevel level,
                                         String world, BlockPos pos, BlockState state, String actor, Player player,
                                         BlockState brokenState) {
        // The target may be moved to another position or state by the double-block normaliser, and
        // a null or air result logs nothing.
        FabricDoubleBlockSupport.BlockTarget target = FabricDoubleBlockSupport.normalizeBreakTarget(level, pos, state);
        if (target == null || target.pos() == null || target.state() == null || target.state().isAir()) {
            return;
        }
        // The block entity is read once and shared by the container, sign and block-data steps,
        // all before anything else changes the world.
        BlockEntity blockEntity = level.getBlockEntity(target.pos());
        FabricContainerEvents.logContainerBreak(level, actor, target.pos(), target.state(), blockEntity);
        FabricSignEvents.logBreakAt(level, actor, target.pos(), blockEntity);
        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "block_break", world, target.pos().getX(),
                target.pos().getY(), target.pos().getZ(), FabricEventSupport.blockData(target.state(), blockEntity)));
        FabricEventSupport.recordBlockBreakCache(runtime, world, target.pos().getX(), target.pos().getY(),
                target.pos().getZ(), actor, target.state());
        // Ice broken by a player without silk touch is logged as turning into water.
        if (player != null && target.state().is(Blocks.ICE) && !hasSilkTouch(player)) {
            logIceMeltWater(runtime, config, level, actor, target.pos());
        }
        // A waterlogged block leaves its water behind, which is logged separately.
        if (target.state().hasProperty(BlockStateProperties.WATERLOGGED)
                && Boolean.TRUE.equals(target.state().getValue(BlockStateProperties.WATERLOGGED))) {
            FabricLiquidEvents.logWaterloggedBlockBreak(level, actor, target.pos());
        }
    }

    /**
     * Returns true only when the neighbour is the same block as the broken one, is grouped as
     * vertical, and tracks attachment in the scanned direction. In that case the neighbour is
     * handled by recursion, with naturalBreak true, so its own neighbours and, through scan 7, the
     * neighbour itself get logged.
     */
    private static boolean verticalBreakScan(ServerLevel level, String actor, Player player, BlockPos brokenPos,
                                             BlockState brokenState, BlockPos targetPos, BlockState targetState,
                                             int scan) {
        if (FabricAttachableBlockGroups.isVertical(targetState) && targetState.getBlock() == brokenState.getBlock()) {
            boolean computedTop = FabricAttachableBlockGroups.tracksTopBottom(targetState)
                    || FabricAttachableBlockGroups.tracksTop(targetState);
            boolean computedBottom = FabricAttachableBlockGroups.tracksTopBottom(targetState)
                    || FabricAttachableBlockGroups.tracksBottom(targetState);
            if ((!computedTop && scan == SCAN_TOP) || (!computedBottom && scan == SCAN_BOTTOM)) {
                return false;
            }
            if ((computedTop && scan == SCAN_TOP) || (computedBottom && scan == SCAN_BOTTOM)) {
                // For example, breaking the lowest of three stacked blocks finds the middle one at
                // scan 5 and recurses on it with scan 6 skipped. That call logs the middle block
                // at scan 7 and finds the top one at scan 5.
                processAdjacentBreaks(level, targetPos, targetState, actor, player, true,
                        scan == SCAN_BOTTOM ? SCAN_TOP : SCAN_BOTTOM, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Seeding runs only when block-movement logging is enabled and the block is a falling block or
     * suspicious sand or gravel.
     */
    private static boolean shouldSeedGravity(ServerLevel level, BlockState state) {
        CoreProtectConfig config = FabricEventSupport.config(FabricEventSupport.runtime(), level);
        if (config == null || !config.blockMovementEnabled()) {
            return false;
        }
        return state.getBlock() instanceof FallingBlock || isSuspiciousBlock(state);
    }

    private static boolean isSuspiciousBlock(BlockState state) {
        return state != null && (state.is(Blocks.SUSPICIOUS_SAND) || state.is(Blocks.SUSPICIOUS_GRAVEL));
    }

    private static boolean hasSilkTouch(Player player) {
        return FabricEventSupport.hasSilkTouch(player);
    }

    /**
     * Only ascending rails on a side scan are tied to the broken block. For example, with the
     * broken block at x=0, the rail east of it at x=1 (scan 1) counts only if it ascends west,
     * that is, up onto the broken block. Any other shape, and any rail found on other scans,
     * returns true.
     */
    private static boolean railAttached(BlockPos brokenPos, BlockPos railPos, BlockState railState, int scan) {
        if (railState.getBlock() instanceof RailBlock && railState.hasProperty(RailBlock.SHAPE)) {
            RailShape shape = railState.getValue(RailBlock.SHAPE);
            return switch (scan) {
                case 1 -> shape == RailShape.ASCENDING_WEST;
                case 2 -> shape == RailShape.ASCENDING_EAST;
                case 3 -> shape == RailShape.ASCENDING_NORTH;
                case 4 -> shape == RailShape.ASCENDING_SOUTH;
                default -> true;
            };
        }
        return true;
    }

    /**
     * A bell counts as attached only in these cases: a floor bell seen from above, a ceiling bell
     * seen from below, or a single-wall bell on a side scan whose facing points at the broken
     * block. Double-wall bells and states without these properties return false.
     */
    private static boolean bellAttached(BlockPos brokenPos, BlockPos bellPos, BlockState bellState, int scan) {
        if (!bellState.hasProperty(BellBlock.ATTACHMENT) || !FacingProperties.hasFacing(bellState)) {
            return false;
        }
        return switch (bellState.getValue(BellBlock.ATTACHMENT)) {
            case FLOOR -> scan == SCAN_TOP;
            case CEILING -> scan == SCAN_BOTTOM;
            case SINGLE_WALL -> scan < SCAN_TOP
                    && bellPos.relative(FacingProperties.direction(bellState)).equals(brokenPos);
            default -> false;
        };
    }

    /**
     * The checks run in a fixed order and the first matching shape decides. A state matching none
     * of them counts as attached.
     */
    private static boolean isAttached(BlockPos brokenPos, BlockPos attachedPos, BlockState attachedState, int scan) {
        // A state with a vertical_direction property counts as attached when the block opposite
        // that direction is the broken one.
        if (FacingProperties.hasDirection(attachedState, "vertical_direction")) {
            Direction face = FacingProperties.direction(attachedState, "vertical_direction");
            return attachedPos.relative(face.getOpposite()).equals(brokenPos);
        }
        if (attachedState.hasProperty(BlockStateProperties.ATTACH_FACE) && FacingProperties.hasFacing(attachedState)) {
            AttachFace face = attachedState.getValue(BlockStateProperties.ATTACH_FACE);
            Direction direction = FacingProperties.direction(attachedState);
            // Floor-attached states count only from the top scan and ceiling-attached ones only
            // from the bottom scan. Wall-attached states must sit on a side scan with their back
            // against the broken block.
            return switch (face) {
                case FLOOR -> scan == SCAN_TOP;
                case CEILING -> scan == SCAN_BOTTOM;
                case WALL -> scan < SCAN_TOP && attachedPos.relative(direction.getOpposite()).equals(brokenPos);
            };
        }
        else if (attachedState.getBlock() instanceof BedBlock && FacingProperties.hasFacing(attachedState)
                && attachedState.hasProperty(BedBlock.PART)) {
            // Each bed half counts only when the broken block is its other half. For example, a
            // foot at z=0 facing south turns to north, whose opposite points to z=1, where the
            // head is.
            Direction direction = FacingProperties.direction(attachedState);
            if (attachedState.getValue(BedBlock.PART) == BedPart.FOOT) {
                direction = direction.getOpposite();
            }
            return attachedPos.relative(direction.getOpposite()).equals(brokenPos);
        }
        else if (attachedState.getBlock() instanceof MultifaceBlock multifaceBlock) {
            // A multiface block counts as attached if any face it covers points at the broken
            // block.
            for (Direction face : Direction.values()) {
                if (MultifaceBlock.hasFace(attachedState, face) && attachedPos.relative(face).equals(brokenPos)) {
                    return true;
                }
            }
            return false;
        }
        else if (attachedState.getBlock() instanceof LanternBlock && attachedState.hasProperty(BlockStateProperties.HANGING)) {
            // A hanging lantern counts only when seen from below the broken block, and a standing
            // lantern only when seen from above it. Side scans never count.
            boolean hanging = attachedState.getValue(BlockStateProperties.HANGING);
            return switch (scan) {
                case SCAN_BOTTOM -> hanging;
                case SCAN_TOP -> !hanging;
                default -> false;
            };
        }
        else if (FacingProperties.hasFullFacing(attachedState) && !attachedState.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            // Blocks with a full facing that are not double-height must have their back, the side
            // opposite their facing, against the broken block.
            Direction direction = FacingProperties.direction(attachedState);
            return attachedPos.relative(direction.getOpposite()).equals(brokenPos);
        }
        return true;
    }
}
