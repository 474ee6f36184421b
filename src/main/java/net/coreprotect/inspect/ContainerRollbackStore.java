/*
 * Keeps the container location most recently stored for each sender identity. A later put for the
 * same identity replaces the earlier entry. get returns null for a null identity or for an
 * identity that was never stored.
 */
package net.coreprotect.inspect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The container each sender last inspected, by identity. */
public final class ContainerRollbackStore {

    public record Entry(String world, int x, int y, int z) {
    }

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    public Entry get(String identity) {
        return identity == null ? null : entries.get(identity);
    }

    public void put(String identity, String world, int x, int y, int z) {
        entries.put(identity, new Entry(world, x, y, z));
    }
}
