package net.coreprotect.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Who last triggered a position (a player, "#dispenser"), for short-lived attribution. */
public final class RedstoneInteractionCache {

    private record Entry(long time, String actor) {
    }

    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    private RedstoneInteractionCache() {
    }

    public static void record(String world, int x, int y, int z, String actor) {
        if (actor == null || actor.isBlank()) {
            return;
        }
        long now = System.currentTimeMillis();
        // Entries older than a minute are never asked for, so they go when the next one comes.
        ENTRIES.values().removeIf(entry -> now - entry.time() > 60_000L);
        ENTRIES.put(key(world, x, y, z), new Entry(now, actor));
    }

    /** The actor recorded at the position within maxAgeMillis, else null. */
    public static String resolve(String world, int x, int y, int z, long maxAgeMillis) {
        Entry entry = ENTRIES.get(key(world, x, y, z));
        return entry == null || System.currentTimeMillis() - entry.time() > maxAgeMillis ? null : entry.actor();
    }

    private static String key(String world, int x, int y, int z) {
        return world + ":" + x + ":" + y + ":" + z;
    }
}
