// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.block.piston;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** Piston and sticky piston. */
public class PistonBaseBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;
    public static final BooleanProperty EXTENDED = BlockStateProperties.EXTENDED;

    private final boolean isSticky;

    public PistonBaseBlock(boolean isSticky) {
        super(Kind.SOLID, FACING, EXTENDED);
        this.isSticky = isSticky;
    }

    /**
     * Moves what {@link PistonStructureResolver} finds one step along the push direction (destroying
     * what it would destroy) and, when extending, puts the head in front; false when nothing can move.
     */
    public boolean moveBlocks(Level level, BlockPos pos, Direction facing, boolean extending) {
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, facing, extending);
        if (!resolver.resolve()) {
            return false;
        }
        for (BlockPos broken : resolver.getToDestroy()) {
            level.destroyBlock(broken, true);
        }
        List<BlockPos> toPush = resolver.getToPush();
        for (int i = toPush.size() - 1; i >= 0; i--) {
            BlockPos from = toPush.get(i);
            level.setBlock(from.relative(resolver.getPushDirection()), level.getBlockState(from), UPDATE_MOVE_BY_PISTON);
            level.setBlock(from, Blocks.AIR.defaultBlockState(), UPDATE_MOVE_BY_PISTON);
        }
        if (extending) {
            level.setBlock(pos.relative(facing), Blocks.PISTON_HEAD.defaultBlockState().setValue(FACING, facing), UPDATE_ALL);
        }
        return true;
    }
}
