/*
 * Maps two-part blocks to one canonical position: beds with a HEAD and FOOT part, and any block
 * with a double-block-half property. The canonical position is the bed foot or the lower half.
 * Inspect targets are redirected to that half, while break targets drop bed heads entirely. The
 * position helpers compute either half from the other half's state. When building a redirected
 * target, matchingState prefers the real world state at the computed position if it is the same
 * block, and otherwise uses the flipped copy of the given state.
 */
package net.coreprotect.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class FabricDoubleBlockSupport {

    private FabricDoubleBlockSupport() {}

    /**
     * A null pos or state is passed through unchanged rather than failing.
     */
    public static BlockTarget normalizeInspectTarget(Level level, BlockPos pos, BlockState state) {
        if (pos == null || state == null) {
            return new BlockTarget(pos, state);
        }

        // A bed head is redirected to its foot, one block opposite its facing, using the world's
        // state there when it is the same bed.
        if (isBed(state) && state.getValue(BedBlock.PART) == BedPart.HEAD) {
            BlockPos footPos = bedFootPos(pos, state);
            return new BlockTarget(footPos, matchingState(level, footPos, state.setValue(BedBlock.PART, BedPart.FOOT)));
        }

        // An upper half maps to the block directly below it.
        if (isBisected(state) && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            BlockPos lowerPos = pos.below();
            return new BlockTarget(lowerPos, matchingState(level, lowerPos, state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER)));
        }

        return new BlockTarget(pos, state);
    }

    /**
     * Unlike normalizeInspectTarget, this returns null both for null input and for a bed head, so
     * only a bed's foot yields a break target.
     */
    public static BlockTarget normalizeBreakTarget(Level level, BlockPos pos, BlockState state) {
        if (pos == null || state == null) {
            return null;
        }

        if (isBed(state)) {
            return state.getValue(BedBlock.PART) == BedPart.HEAD ? null : new BlockTarget(pos, state);
        }

        if (isBisected(state) && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            BlockPos lowerPos = pos.below();
            return new BlockTarget(lowerPos, matchingState(level, lowerPos, state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER)));
        }

        return new BlockTarget(pos, state);
    }

    /**
     * True for the half that the normalize methods redirect away from: a bed HEAD or an UPPER
     * half.
     */
    public static boolean isSecondaryHalf(BlockState state) {
        if (state == null) {
            return false;
        }
        if (isBed(state)) {
            return state.getValue(BedBlock.PART) == BedPart.HEAD;
        }
        return isBisected(state) && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER;
    }

    public static boolean isBed(BlockState state) {
        // A bed also needs a facing property, because bedFootPos and bedHeadPos step along it.
        return state != null && state.getBlock() instanceof BedBlock && state.hasProperty(BedBlock.PART) && FacingProperties.hasFacing(state);
    }

    public static boolean isBisected(BlockState state) {
        return state != null && state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF);
    }

    /**
     * Precondition: the state passes isBed. For example, a HEAD facing NORTH at (0,64,0) has its
     * foot at (0,64,1), one step south; a FOOT returns pos itself.
     */
    public static BlockPos bedFootPos(BlockPos pos, BlockState state) {
        Direction facing = FacingProperties.direction(state);
        return state.getValue(BedBlock.PART) == BedPart.HEAD ? pos.relative(facing.getOpposite()) : pos;
    }

    /**
     * Precondition: the state passes isBed. A FOOT steps one block in its facing direction; a HEAD
     * returns pos.
     */
    public static BlockPos bedHeadPos(BlockPos pos, BlockState state) {
        Direction facing = FacingProperties.direction(state);
        return state.getValue(BedBlock.PART) == BedPart.FOOT ? pos.relative(facing) : pos;
    }

    /**
     * Precondition: the state has DOUBLE_BLOCK_HALF; otherwise getValue throws. upperPos has the
     * same requirement.
     */
    public static BlockPos lowerPos(BlockPos pos, BlockState state) {
        return state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    public static BlockPos upperPos(BlockPos pos, BlockState state) {
        return state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos;
    }

    /**
     * Keeps the world's actual state when the block matches, so its real properties win over the
     * flipped copy. A missing level or pos, or a different block there, falls back to the copy.
     */
    private static BlockState matchingState(Level level, BlockPos pos, BlockState fallback) {
        if (level == null || pos == null) {
            return fallback;
        }
        BlockState current = level.getBlockState(pos);
        return current != null && current.is(fallback.getBlock()) ? current : fallback;
    }

    /**
     * The position and state pair returned by both normalize methods.
     */
    public record BlockTarget(BlockPos pos, BlockState state) {
    }
}
