// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit.world.block;

public interface BlockStateHolder<B extends BlockStateHolder<B>> {
    BlockType getBlockType();

    /** "namespace:id" or "namespace:id[key=value,...]" with keys sorted. */
    String getAsString();

    BlockState toImmutableState();
}
