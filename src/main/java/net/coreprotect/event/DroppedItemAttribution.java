package net.coreprotect.event;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Which player dropped an item entity, for five minutes, so a hopper pickup is credited to them. */
public final class DroppedItemAttribution {

    private record Entry(long time, String player) {
    }

    private static final long MAX_AGE_MILLIS = 300_000L;
    private static final Map<UUID, Entry> ENTRIES = new ConcurrentHashMap<>();

    private DroppedItemAttribution() {
    }

    public static void track(UUID item, String player) {
        if (item == null || player == null || player.isBlank()) {
            return;
        }
        long now = System.currentTimeMillis();
        ENTRIES.values().removeIf(entry -> now - entry.time() > MAX_AGE_MILLIS);
        ENTRIES.put(item, new Entry(now, player));
    }

    /** The player who dropped the item, or null when unknown or too old. */
    public static String resolve(UUID item) {
        Entry entry = item == null ? null : ENTRIES.get(item);
        return entry == null || System.currentTimeMillis() - entry.time() > MAX_AGE_MILLIS ? null : entry.player();
    }
}
