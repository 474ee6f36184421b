// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit.event.extent;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.world.World;

/** Posted while an edit session is built, once per stage; subscribers may wrap the extent. */
public class EditSessionEvent {
    private final World world;
    private final Actor actor;
    private final EditSession.Stage stage;
    private Extent extent;

    public EditSessionEvent(World world, Actor actor, EditSession.Stage stage, Extent extent) {
        this.world = world;
        this.actor = actor;
        this.stage = stage;
        this.extent = extent;
    }

    public World getWorld() {
        return world;
    }

    /** Null for edits without an actor (for example from the console). */
    public Actor getActor() {
        return actor;
    }

    public EditSession.Stage getStage() {
        return stage;
    }

    public Extent getExtent() {
        return extent;
    }

    public void setExtent(Extent extent) {
        if (extent == null) {
            throw new NullPointerException("extent");
        }
        this.extent = extent;
    }
}
