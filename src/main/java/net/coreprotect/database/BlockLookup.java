package net.coreprotect.database;

import net.coreprotect.services.CoreProtectRuntime;

/**
 * Who placed or removed a block: from the placement cache, or from the stored log.
 */
public final class BlockLookup {

    private BlockLookup() {
    }

    /** The actor of the newest stored placement at the position, "" when there is none. */
    public static String whoPlaced(CoreProtectRuntime runtime, String world, int x, int y, int z) {
        if (runtime == null || runtime.database() == null || world == null) {
            return "";
        }
        String prefix = runtime.config().tablePrefixEffective();
        return runtime.database().jdbi().withHandle(handle -> handle
            .createQuery("SELECT actor FROM " + prefix + "log WHERE world = :world AND x = :x AND y = :y AND z = :z"
                + " AND action = :action ORDER BY time DESC, id DESC LIMIT 1")
            .bind("world", world)
            .bind("x", x)
            .bind("y", y)
            .bind("z", z)
            .bind("action", "block_place")
            .mapTo(String.class)
            .findOne()
            .orElse(""));
    }

    public static String whoPlacedCache(String world, int x, int y, int z, int worldId) {
        return worldId > 0 ? BlockPlacementCache.lookupPlacer(worldId, x, y, z) : "";
    }

    public static String whoRemovedCache(String world, int x, int y, int z, int worldId) {
        return worldId > 0 ? BlockPlacementCache.lookupRemover(worldId, x, y, z) : "";
    }
}
