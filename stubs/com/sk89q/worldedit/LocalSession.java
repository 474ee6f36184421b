// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit;

import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.regions.RegionSelector;
import com.sk89q.worldedit.world.World;

/** One actor's WorldEdit state: here only the current selection and the world it was made in. */
public class LocalSession {
    private volatile World selectionWorld;
    private volatile RegionSelector selector;

    public World getSelectionWorld() {
        return selectionWorld;
    }

    /** Replaces the selection; a null selector clears it. */
    public void setRegionSelector(World world, RegionSelector selector) {
        this.selector = selector;
        this.selectionWorld = selector == null ? null : world;
    }

    public Region getSelection(World world) throws IncompleteRegionException {
        RegionSelector current = selector;
        if (world == null || current == null || !world.equals(selectionWorld)) {
            throw new IncompleteRegionException();
        }
        return current.getRegion();
    }
}
