// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.extension.platform.Actor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps one LocalSession per actor (by UUID, or by name when the actor has none). */
public final class SessionManager {
    private final Map<Object, LocalSession> sessions = new ConcurrentHashMap<>();

    public LocalSession get(Actor actor) {
        return sessions.computeIfAbsent(key(actor), key -> new LocalSession());
    }

    private static Object key(Actor actor) {
        if (actor == null) {
            throw new IllegalArgumentException("actor");
        }
        return actor.getUniqueId() != null ? actor.getUniqueId() : actor.getName();
    }
}
