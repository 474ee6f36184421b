// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.IncompleteRegionException;

/** Holds the points a player picked; getRegion throws while the selection is incomplete. */
public interface RegionSelector {
    boolean isDefined();

    Region getRegion() throws IncompleteRegionException;
}
