package net.coreprotect.database;

import org.jdbi.v3.core.Handle;

/**
 * Maps names to the ids of the world, material and block data tables, making an id the first
 * time a name is seen, and actions to their numeric ids.
 */
public final class DatabaseMapper {

    private DatabaseMapper() {
    }

    /** 0 for a blank world name. */
    public static int worldId(Handle handle, String prefix, String world) {
        return id(handle, prefix + "world", "name", world);
    }

    public static int materialId(Handle handle, String prefix, String type) {
        return id(handle, prefix + "material", "name", type);
    }

    public static int blockDataId(Handle handle, String prefix, String properties) {
        return id(handle, prefix + "blockdata", "data", properties);
    }

    private static int id(Handle handle, String table, String column, String value) {
        if (value == null || value.isBlank()) {
            return 0;
        }
        handle.createUpdate("INSERT OR IGNORE INTO " + table + " (" + column + ") VALUES (:value)").bind("value", value).execute();
        return handle.createQuery("SELECT id FROM " + table + " WHERE " + column + " = :value")
            .bind("value", value)
            .mapTo(Integer.class)
            .findOne()
            .orElse(0);
    }

    /** 0 break, 1 place, 2 interaction, 3 kill; anything else counts as a break. */
    public static int blockActionId(String action) {
        return switch (action == null ? "" : action) {
            case "block_place" -> 1;
            case "block_interaction" -> 2;
            case "kill" -> 3;
            default -> 0;
        };
    }

    /** 0 remove, 1 add. */
    public static int containerActionId(String action) {
        return "container_add".equals(action) ? 1 : 0;
    }

    /** 0 logout, 1 login. */
    public static int sessionActionId(String action) {
        return "session_login".equals(action) ? 1 : 0;
    }
}
