// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Bone meal. {@link #growCrop} ages a crop (a block with the 0..7 age) by one step, and
 * {@link #growWaterPlant} grows seagrass in water; each uses one bone meal. Nothing else grows here.
 */
public class BoneMealItem extends Item {
    public BoneMealItem() {
        super(64);
    }

    public static boolean growCrop(ItemStack stack, Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!state.hasProperty(BlockStateProperties.AGE_7) || state.getValue(BlockStateProperties.AGE_7) >= 7) {
            return false;
        }
        level.setBlock(pos, state.setValue(BlockStateProperties.AGE_7, state.getValue(BlockStateProperties.AGE_7) + 1), Block.UPDATE_CLIENTS);
        stack.shrink(1);
        return true;
    }

    public static boolean growWaterPlant(ItemStack stack, Level level, BlockPos pos, Direction direction) {
        if (!level.getBlockState(pos).is(Blocks.WATER)) {
            return false;
        }
        level.setBlock(pos, Blocks.SEAGRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
        stack.shrink(1);
        return true;
    }
}
