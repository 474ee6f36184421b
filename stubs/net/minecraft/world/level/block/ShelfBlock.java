// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A wall shelf; side-by-side shelves with the same facing form one row (up to 3). */
public class ShelfBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    private static final int MAX_ROW = 3;

    public ShelfBlock() {
        super(Kind.PARTIAL, FACING, BlockStateProperties.POWERED, BlockStateProperties.WATERLOGGED);
    }

    public Direction getFacing(BlockState state) {
        return state.getValue(FACING);
    }

    /** The row of shelves the one at pos belongs to, left to right (including pos). */
    public List<BlockPos> getAllBlocksConnectedTo(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        List<BlockPos> row = new ArrayList<>();
        if (!state.is(this)) {
            return row;
        }
        Direction facing = getFacing(state);
        Direction left = facing.getClockWise();
        BlockPos start = pos;
        for (int i = 1; i < MAX_ROW && sameShelf(level, start.relative(left), facing); i++) {
            start = start.relative(left);
        }
        Direction right = left.getOpposite();
        for (BlockPos current = start; row.size() < MAX_ROW && sameShelf(level, current, facing); current = current.relative(right)) {
            row.add(current.immutable());
        }
        return row;
    }

    private boolean sameShelf(Level level, BlockPos pos, Direction facing) {
        BlockState state = level.getBlockState(pos);
        return state.is(this) && state.getValue(FACING) == facing;
    }
}
