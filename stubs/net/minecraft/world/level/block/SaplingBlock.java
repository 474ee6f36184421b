// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A sapling. {@link #advanceTree} moves stage 0 to stage 1; at stage 1 it grows a plain oak: a
 * four-log trunk from the sapling up and a 3x3 layer of leaves around the top log, with one leaf above.
 */
public class SaplingBlock extends Block {
    public static final IntegerProperty STAGE = BlockStateProperties.STAGE;

    public SaplingBlock() {
        super(Kind.PLANT, STAGE);
    }

    public void advanceTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        if (state.getValue(STAGE) == 0) {
            level.setBlock(pos, state.setValue(STAGE, 1), UPDATE_NONE);
            return;
        }
        BlockPos top = pos.above(3);
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                level.setBlock(top.offset(x, 0, z), Blocks.OAK_LEAVES.defaultBlockState(), UPDATE_ALL);
            }
        }
        level.setBlock(top.above(), Blocks.OAK_LEAVES.defaultBlockState(), UPDATE_ALL);
        for (int y = 0; y < 4; y++) {
            level.setBlock(pos.above(y), Blocks.OAK_LOG.defaultBlockState(), UPDATE_ALL);
        }
    }
}
