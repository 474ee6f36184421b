// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit;

/** Thrown when a selection is asked for but none (or only part of one) is made. */
public class IncompleteRegionException extends WorldEditException {
    public IncompleteRegionException() {
        super("Make a region selection first.");
    }
}
