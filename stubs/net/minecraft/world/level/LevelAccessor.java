// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Read and write access to a level's blocks. */
public interface LevelAccessor extends LevelReader, ScheduledTickAccess {
    /** Stores the state at the position; flags (Block.UPDATE_*) are accepted and ignored. */
    boolean setBlock(BlockPos pos, BlockState state, int flags);
}
