// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit.world;

import com.sk89q.worldedit.extent.Extent;

/** A world as WorldEdit sees it; writes to it change the game world. */
public interface World extends Extent {
    String getName();
}
