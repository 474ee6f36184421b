/*
 * Remembers, per player, the most recent cake interaction so a later handler can claim it only
 * within a 20 ms window. recordCake stores an entry, consumeCake takes it out once, and prune
 * drops stale entries. All three share one concurrent map.
 */
package net.coreprotect.database;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/** Short-lived per-player cache of cake interactions. */
public final class InteractCache {

    public record CakeEntry(long time, BlockPos pos, BlockState state) {
    }

    private static final ConcurrentHashMap<String, CakeEntry> CAKE_CACHE = new ConcurrentHashMap<>();
    private static final long CAKE_WINDOW_MILLIS = 20L;

    private InteractCache() {
    }

    /**
     * Air states are ignored. The position is stored as an immutable copy, and a newer record
     * replaces the older one under the same key.
     */
    public static void recordCake(ServerPlayer player, BlockPos pos, BlockState state) {
        if (player == null || pos == null || state == null || state.isAir()) {
            return;
        }
        CAKE_CACHE.put(cakeKey(player), new CakeEntry(System.currentTimeMillis(), pos.immutable(), state));
    }

    public static CakeEntry consumeCake(ServerPlayer player) {
        if (player == null) {
            return null;
        }
        // The entry is removed even when it turns out to be too old, so each record can be claimed
        // at most once.
        CakeEntry entry = CAKE_CACHE.remove(cakeKey(player));
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() - entry.time() >= CAKE_WINDOW_MILLIS) {
            return null;
        }
        return entry;
    }

    public static void prune(long maxAgeSeconds) {
        if (maxAgeSeconds <= 0L) {
            return;
        }
        // With maxAgeSeconds 60, any entry older than 60000 ms is dropped.
        long cutoff = System.currentTimeMillis() - (maxAgeSeconds * 1000L);
        CAKE_CACHE.entrySet().removeIf(entry -> entry.getValue().time() < cutoff);
    }

    /**
     * The key joins the player's current block position with their UUID, for example
     * "10.64.-3.<uuid>". If the player moves to another block between record and consume, the
     * lookup misses.
     */
    private static String cakeKey(ServerPlayer player) {
        BlockPos pos = player.blockPosition();
        return pos.getX() + "." + pos.getY() + "." + pos.getZ() + "." + player.getStringUUID();
    }
}
