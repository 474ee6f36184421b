// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit;

import com.sk89q.worldedit.session.SessionManager;
import com.sk89q.worldedit.util.eventbus.EventBus;

/** The single WorldEdit instance: an event bus, the players' sessions, and edit session creation. */
public final class WorldEdit {
    private static final WorldEdit INSTANCE = new WorldEdit();

    private final EventBus eventBus = new EventBus();
    private final SessionManager sessionManager = new SessionManager();

    private WorldEdit() {
    }

    public static WorldEdit getInstance() {
        return INSTANCE;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public EditSessionBuilder newEditSessionBuilder() {
        return new EditSessionBuilder(eventBus);
    }
}
