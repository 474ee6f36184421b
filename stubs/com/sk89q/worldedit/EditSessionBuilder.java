// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit;

import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.util.eventbus.EventBus;
import com.sk89q.worldedit.world.World;

/** Usage: WorldEdit.getInstance().newEditSessionBuilder().world(w).actor(a).build(). The actor may be null. */
public final class EditSessionBuilder {
    private final EventBus eventBus;
    private World world;
    private Actor actor;

    EditSessionBuilder(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public EditSessionBuilder world(World world) {
        this.world = world;
        return this;
    }

    public EditSessionBuilder actor(Actor actor) {
        this.actor = actor;
        return this;
    }

    public EditSession build() {
        if (world == null) {
            throw new IllegalStateException("An edit session needs a world");
        }
        return new EditSession(eventBus, world, actor);
    }
}
