/*
 * Two static concurrent maps, keyed by world id and position, hold the newest placer and the
 * newest remover of a block, each stamped with the time it was stored. recordBreak drops the
 * placement and records the remover. Every lookup treats an entry older than five minutes as
 * absent and removes it. Pruning runs only when a map reaches 100,000 entries and removes only
 * expired entries, so a map holding only fresh entries can grow past that count.
 */
package net.coreprotect.database;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers, for a few minutes, the latest placer and remover of a block by world id and
 * position, so attribution does not need a database read.
 */
public final class BlockPlacementCache {

    private record Entry(long time, String actor, String type) {
    }

    /**
     * 300,000 ms is five minutes, the age limit used both when pruning and when reading.
     */
    private static final long MAX_AGE_MILLIS = 300_000L;
    private static final int MAX_ENTRIES = 100_000;
    private static final ConcurrentHashMap<String, Entry> PLACED = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, Entry> REMOVED = new ConcurrentHashMap<>();

    private BlockPlacementCache() {
    }

    public static void recordPlace(int worldId, int x, int y, int z, String actor, String type) {
        put(PLACED, key(worldId, x, y, z), actor, type);
    }

    public static void recordBreak(int worldId, int x, int y, int z, String actor, String type) {
        String key = key(worldId, x, y, z);
        // Dropping the placement makes lookupPlacer return "" after a break until the block is
        // placed again.
        PLACED.remove(key);
        put(REMOVED, key, actor, type);
    }

    /** Stores a placer found by a database lookup. */
    public static void recordLookupResult(int worldId, int x, int y, int z, String actor, String type) {
        put(PLACED, key(worldId, x, y, z), actor, type);
    }

    public static String lookupPlacer(int worldId, int x, int y, int z) {
        Entry entry = get(PLACED, key(worldId, x, y, z));
        return entry == null ? "" : entry.actor();
    }

    public static String lookupPlacedType(int worldId, int x, int y, int z) {
        Entry entry = get(PLACED, key(worldId, x, y, z));
        return entry == null ? "" : entry.type();
    }

    static String lookupRemover(int worldId, int x, int y, int z) {
        Entry entry = get(REMOVED, key(worldId, x, y, z));
        return entry == null ? "" : entry.actor();
    }

    private static void put(ConcurrentHashMap<String, Entry> cache, String key, String actor, String type) {
        // A null or blank actor stores nothing, so any earlier entry for the position stays.
        if (actor == null || actor.isBlank()) {
            return;
        }
        // At 100,000 entries that are all younger than five minutes nothing is removed, and the
        // put below still adds its entry.
        if (cache.size() >= MAX_ENTRIES) {
            long cutoff = System.currentTimeMillis() - MAX_AGE_MILLIS;
            cache.values().removeIf(entry -> entry.time() < cutoff);
        }
        cache.put(key, new Entry(System.currentTimeMillis(), actor, type == null ? "" : type));
    }

    private static Entry get(ConcurrentHashMap<String, Entry> cache, String key) {
        Entry entry = cache.get(key);
        if (entry != null && System.currentTimeMillis() - entry.time() > MAX_AGE_MILLIS) {
            // The two-argument remove deletes only this stale entry, so a fresh entry put by
            // another thread in the meantime stays.
            cache.remove(key, entry);
            return null;
        }
        return entry;
    }

    private static String key(int worldId, int x, int y, int z) {
        // World 1 at (10, -5, 3) gives "1:10:-5:3"; the separators keep (1, 23, 4) and (12, 3, 4)
        // from sharing a key.
        return worldId + ":" + x + ":" + y + ":" + z;
    }
}
