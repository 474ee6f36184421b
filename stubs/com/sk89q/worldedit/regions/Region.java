// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

/** A set of block positions; iteration visits each position once. Points are inclusive. */
public interface Region extends Iterable<BlockVector3> {
    BlockVector3 getMinimumPoint();

    BlockVector3 getMaximumPoint();
}
