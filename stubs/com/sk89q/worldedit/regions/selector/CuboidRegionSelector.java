// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit.regions.selector;

import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.regions.RegionSelector;
import com.sk89q.worldedit.world.World;

/** Two corner points; either may be null (or set later), which leaves the selection incomplete. */
public class CuboidRegionSelector implements RegionSelector {
    private final World world;
    private BlockVector3 position1;
    private BlockVector3 position2;

    public CuboidRegionSelector(World world, BlockVector3 position1, BlockVector3 position2) {
        this.world = world;
        this.position1 = position1;
        this.position2 = position2;
    }

    @Override
    public boolean isDefined() {
        return position1 != null && position2 != null;
    }

    @Override
    public Region getRegion() throws IncompleteRegionException {
        if (!isDefined()) {
            throw new IncompleteRegionException();
        }
        return new CuboidRegion(world, position1, position2);
    }
}
