/*
 * Keeps the most recent inspect session for each sender identity, holding its mode and location.
 * Each put replaces the earlier session. get returns null for a null identity or an unknown one.
 */
package net.coreprotect.inspect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The last location each sender inspected, by identity. */
public final class InspectSessionStore {

    public record InspectSession(InspectMode mode, String world, int x, int y, int z) {
    }

    private final Map<String, InspectSession> sessions = new ConcurrentHashMap<>();

    public InspectSession get(String identity) {
        return identity == null ? null : sessions.get(identity);
    }

    public void put(String identity, InspectSession session) {
        sessions.put(identity, session);
    }
}
