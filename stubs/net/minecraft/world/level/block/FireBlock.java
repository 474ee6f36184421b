// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Fire. Its {@link #tick} spreads it: every burnable neighbour (planks, wool, logs, leaves) catches fire. */
public class FireBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;

    public FireBlock() {
        super(Kind.PLANT, AGE);
    }

    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        for (Direction direction : Direction.values()) {
            BlockPos next = pos.relative(direction);
            if (canBurn(level.getBlockState(next))) {
                level.setBlock(next, defaultBlockState(), UPDATE_ALL);
            }
        }
    }

    private static boolean canBurn(BlockState state) {
        return state.is(Blocks.OAK_PLANKS) || state.is(Blocks.WHITE_WOOL) || state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES);
    }
}
