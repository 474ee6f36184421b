// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit.fabric;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

/** The base of every edit session's extent chain: reads and writes the game level directly. */
public final class FabricWorld implements World {
    /**
     * The level is held strongly in this stub, whereas WorldEdit's own FabricWorld keeps its level
     * through a weak reference.
     */
    private final ServerLevel level;

    FabricWorld(ServerLevel level) {
        if (level == null) {
            throw new NullPointerException("level");
        }
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public String getName() {
        return level.dimension().identifier().toString();
    }

    @Override
    public BlockState getBlock(BlockVector3 position) {
        return FabricAdapter.get().fromNativeBlockState(level.getBlockState(toBlockPos(position)));
    }

    /** Returns false (and writes nothing) when the block is already that state. */
    @Override
    public <T extends BlockStateHolder<T>> boolean setBlock(BlockVector3 position, T block) throws WorldEditException {
        BlockPos pos = toBlockPos(position);
        net.minecraft.world.level.block.state.BlockState next;
        try {
            next = FabricAdapter.get().toNativeBlockState(block.toImmutableState());
        } catch (IllegalArgumentException exception) {
            throw new WorldEditException(exception.getMessage());
        }
        FabricAdapter adapter = FabricAdapter.get();
        if (adapter.fromNativeBlockState(level.getBlockState(pos)).equals(adapter.fromNativeBlockState(next))) {
            return false;
        }
        return level.setBlock(pos, next, Block.UPDATE_ALL);
    }

    private static BlockPos toBlockPos(BlockVector3 position) {
        return new BlockPos(position.x(), position.y(), position.z());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FabricWorld world && world.level == level;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(level);
    }

    @Override
    public String toString() {
        return "FabricWorld[" + getName() + "]";
    }
}
