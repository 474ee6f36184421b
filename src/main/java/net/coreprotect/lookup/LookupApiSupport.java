/*
 * Runs a lookup for API callers and returns each matching row as an array of strings.
 * performLookup checks its arguments and turns user, type and action-id lists into a
 * LookupRequest. It queries rows through FabricLookupExecutor with the consumer paused, then maps
 * every row with toApiRow inside one database handle. toApiRow picks a column layout by action
 * name and resolves world, material and block-data ids through DatabaseMapper. Small parsers read
 * key=value tokens from the row's space-separated data string.
 */
package net.coreprotect.lookup;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.coreprotect.consumer.Consumer;
import net.coreprotect.database.CoreProtectDatabase;
import net.coreprotect.database.DatabaseMapper;
import net.coreprotect.platform.PlatformLocation;
import net.coreprotect.services.CoreProtectRuntime;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.jdbi.v3.core.Handle;

public final class LookupApiSupport {
    /**
     * Passed as the row limit both inside the request and to the row query.
     */
    private static final int API_LOOKUP_LIMIT = 100000;

    private LookupApiSupport() {
    }

    public static List<String[]> performLookup(
        CoreProtectRuntime runtime,
        int timeSeconds,
        List<String> restrictUsers,
        List<String> excludeUsers,
        List<String> includeTypes,
        List<String> excludeTypes,
        List<Integer> actionList,
        int radius,
        PlatformLocation location
    ) {
        // A missing or disabled runtime gives null, but a missing database gives an empty list, so
        // callers can tell the two apart.
        if (runtime == null || !runtime.isEnabled()) {
            return null;
        }
        CoreProtectDatabase database = runtime.database();
        if (database == null) {
            return List.of();
        }

        List<String> users = restrictUsers == null ? new ArrayList<>() : new ArrayList<>(restrictUsers);
        List<String> excludes = excludeUsers == null ? new ArrayList<>() : new ArrayList<>(excludeUsers);
        // Any radius below 1, including 0, means no area limit and is stored as -1.
        if (radius < 1) {
            radius = -1;
        }
        if (users.isEmpty()) {
            users.add("#global");
        }
        // A #global lookup with no radius, or a radius with no location, is refused with null, so
        // the caller must narrow the lookup by users or by area.
        if (users.contains("#global") && radius == -1) {
            return null;
        }
        if (radius > -1 && location == null) {
            return null;
        }

        Set<String> includes = normalizeTypes(includeTypes);
        Set<String> typeExcludes = normalizeTypes(excludeTypes);
        Set<String> actionsLower = mapApiActions(actionList, includes);
        // #global is dropped here, so a global lookup reaches the request with an empty user set;
        // all names are lowercased.
        Set<String> usersLower = usersForRequest(users);
        Set<String> excludeLower = normalizeUsers(excludes);
        String world = location == null ? null : location.worldName();
        LookupRequest request = new LookupRequest(
            world,
            location,
            radius,
            Math.max(0, timeSeconds),
            0L,
            usersLower,
            excludeLower,
            includes,
            typeExcludes,
            actionsLower,
            !actionsLower.isEmpty(),
            Set.of(),
            false,
            1,
            API_LOOKUP_LIMIT
        );

        // The previous pause state is restored in finally rather than unpausing. A caller that had
        // already paused the consumer keeps it paused, even when the query throws.
        boolean wasPaused = Consumer.isPaused();
        Consumer.setPaused(true);
        try {
            String prefix = runtime.config().tablePrefixEffective();
            List<FabricLookupExecutor.LookupRow> rows =
                FabricLookupExecutor.queryLookupRows(database, prefix, request, 0L, API_LOOKUP_LIMIT);
            // Rows are fetched first; the id mapping then shares one handle across all rows.
            return database.jdbi().withHandle(handle -> {
                List<String[]> results = new ArrayList<>(rows.size());
                for (FabricLookupExecutor.LookupRow row : rows) {
                    results.add(toApiRow(handle, prefix, row));
                }
                return results;
            });
        } finally {
            Consumer.setPaused(wasPaused);
        }
    }

    /**
     * With no action ids, included types choose the actions: any entity type adds kill and any
     * other type adds block_break and block_place. With neither ids nor types, break and place are
     * the default. Once ids are given, types no longer affect actions. Id 0 and negatives map to
     * block_break, while null or above 3 are skipped. For example, [1, 3, 7] gives block_place and
     * kill.
     */
    private static Set<String> mapApiActions(List<Integer> actionList, Set<String> includeTypes) {
        Set<String> actions = new LinkedHashSet<>();
        List<Integer> ids = actionList == null ? List.of() : actionList;
        if (ids.isEmpty() && !includeTypes.isEmpty()) {
            boolean includeBlocks = false;
            boolean includeEntities = false;
            for (String type : includeTypes) {
                if (isEntityType(type)) {
                    includeEntities = true;
                } else {
                    includeBlocks = true;
                }
            }
            if (includeBlocks) {
                actions.add("block_break");
                actions.add("block_place");
            }
            if (includeEntities) {
                actions.add("kill");
            }
        }
        if (ids.isEmpty() && actions.isEmpty()) {
            actions.add("block_break");
            actions.add("block_place");
        }
        for (Integer actionId : ids) {
            if (actionId == null || actionId > 3) {
                continue;
            }
            actions.add(switch (actionId) {
                case 1 -> "block_place";
                case 2 -> "block_interaction";
                case 3 -> "kill";
                default -> "block_break";
            });
        }
        return actions;
    }

    /**
     * Same filtering as normalizeUsers but without the null check; it only receives the copied,
     * non-null user list.
     */
    private static Set<String> usersForRequest(List<String> users) {
        Set<String> out = new LinkedHashSet<>();
        for (String user : users) {
            if (user != null && !user.isBlank() && !"#global".equalsIgnoreCase(user)) {
                out.add(user.toLowerCase(Locale.ROOT));
            }
        }
        return out;
    }

    private static Set<String> normalizeUsers(List<String> users) {
        Set<String> out = new LinkedHashSet<>();
        if (users == null) {
            return out;
        }
        for (String user : users) {
            if (user != null && !user.isBlank() && !"#global".equalsIgnoreCase(user)) {
                out.add(user.toLowerCase(Locale.ROOT));
            }
        }
        return out;
    }

    private static Set<String> normalizeTypes(List<String> types) {
        Set<String> out = new LinkedHashSet<>();
        if (types == null) {
            return out;
        }
        for (String type : types) {
            if (type != null && !type.isBlank()) {
                out.add(type);
            }
        }
        return out;
    }

    /**
     * A bare name gets the minecraft namespace, so zombie is checked as minecraft:zombie; an
     * unparseable name counts as non-entity, which mapApiActions treats as a block.
     */
    private static boolean isEntityType(String type) {
        Identifier id = Identifier.tryParse(type.contains(":") ? type : "minecraft:" + type);
        return id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id);
    }

    /**
     * Layouts by action: session rows have 8 columns, username 3, chat and command 7, container
     * actions 13 and every other action 11. Time goes from milliseconds to whole seconds, e.g.
     * 1500 ms gives 1, clamped at 0. Null coordinates and rolled-back values become 0, and a blank
     * world gets world id 0.
     */
    private static String[] toApiRow(Handle handle, String prefix, FabricLookupExecutor.LookupRow row) {
        long timeSeconds = Math.max(0L, row.loggedAtUtcMillis() / 1000L);
        int x = row.x() == null ? 0 : row.x();
        int y = row.y() == null ? 0 : row.y();
        int z = row.z() == null ? 0 : row.z();
        String world = Objects.requireNonNullElse(row.world(), "");
        int worldId = world.isBlank() ? 0 : DatabaseMapper.worldId(handle, prefix, world);
        int rolledBack = row.rolledBack() == null ? 0 : row.rolledBack();

        if ("session_login".equals(row.action()) || "session_logout".equals(row.action())) {
            return new String[] {
                Long.toString(timeSeconds),
                row.actor(),
                Integer.toString(x),
                Integer.toString(y),
                Integer.toString(z),
                Integer.toString(worldId),
                "0",
                Integer.toString(DatabaseMapper.sessionActionId(row.action()))
            };
        }

        // The username layout puts the uuid token from data before the actor; a missing token
        // gives an empty string.
        if ("username".equals(row.action())) {
            String uuid = extractToken(row.data(), "uuid");
            return new String[] {
                Long.toString(timeSeconds),
                uuid,
                row.actor()
            };
        }

        if ("chat".equals(row.action()) || "command".equals(row.action())) {
            return new String[] {
                Long.toString(timeSeconds),
                row.actor(),
                Integer.toString(x),
                Integer.toString(y),
                Integer.toString(z),
                row.data() == null ? "" : row.data(),
                Integer.toString(worldId)
            };
        }

        // Material and block-data ids are looked up for every row reaching here, for the container
        // and block layouts alike.
        String typeName = row.typeLower();
        int typeId = DatabaseMapper.materialId(handle, prefix, typeName);
        int dataId = DatabaseMapper.blockDataId(handle, prefix, propertiesFromData(row.data()));
        if ("container".equals(row.action()) || "container_add".equals(row.action()) || "container_remove".equals(row.action())) {
            int actionId = DatabaseMapper.containerActionId(row.action());
            int amount = extractAmount(row.data());
            return new String[] {
                Long.toString(timeSeconds),
                row.actor(),
                Integer.toString(x),
                Integer.toString(y),
                Integer.toString(z),
                Integer.toString(typeId),
                Integer.toString(dataId),
                Integer.toString(actionId),
                Integer.toString(rolledBack),
                Integer.toString(worldId),
                Integer.toString(amount),
                "0",
                row.data() == null ? "" : row.data()
            };
        }

        int actionId = DatabaseMapper.blockActionId(row.action());
        return new String[] {
            Long.toString(timeSeconds),
            row.actor(),
            Integer.toString(x),
            Integer.toString(y),
            Integer.toString(z),
            Integer.toString(typeId),
            Integer.toString(dataId),
            Integer.toString(actionId),
            Integer.toString(rolledBack),
            Integer.toString(worldId),
            row.data() == null ? "" : row.data()
        };
    }

    /**
     * Takes the first data= token and swaps commas for pipes, e.g. data=facing=north,open=true
     * gives facing=north|open=true. Splitting on single spaces cuts any value that contains a
     * space.
     */
    private static String propertiesFromData(String data) {
        if (data == null || data.isBlank()) {
            return "";
        }
        for (String token : data.split(" ")) {
            if (token.startsWith("data=")) {
                return token.substring(5).replace(',', '|');
            }
        }
        return "";
    }

    /**
     * Reads only the first amount= token; a non-numeric value such as amount=x gives 0 instead of
     * throwing, as does a missing token.
     */
    private static int extractAmount(String data) {
        if (data == null) {
            return 0;
        }
        for (String token : data.split(" ")) {
            if (token.startsWith("amount=")) {
                try {
                    return Integer.parseInt(token.substring(7));
                } catch (NumberFormatException ignored) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the text after the first token starting with key=, or an empty string when data is
     * null or no token matches.
     */
    private static String extractToken(String data, String key) {
        if (data == null) {
            return "";
        }
        String prefix = key + "=";
        for (String token : data.split(" ")) {
            if (token.startsWith(prefix)) {
                return token.substring(prefix.length());
            }
        }
        return "";
    }
}
