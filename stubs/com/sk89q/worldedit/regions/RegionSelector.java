// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.world.World;

/** Holds the points a player picked; getRegion throws while the selection is incomplete. */
public interface RegionSelector {
    World getWorld();

    boolean isDefined();

    Region getRegion() throws IncompleteRegionException;
}
