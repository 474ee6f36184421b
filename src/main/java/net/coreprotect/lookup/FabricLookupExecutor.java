/*
 * Turns inspect clicks and lookup requests into SQL over the prefixed log table and renders each
 * matching row as a chat line. For clients on the plugin channel, each row is also sent as a
 * binary payload. Every path goes through show, which stores the PagedLookup under the sender's
 * identity so that showPage can rerun the same request for another page. The where method builds
 * one WHERE clause with numbered bind parameters, and both the count query and the page query use
 * it. Rows come back newest first, ordered by time and then by id.
 */
package net.coreprotect.lookup;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.coreprotect.CoreProtect;
import net.coreprotect.database.CoreProtectDatabase;
import net.coreprotect.inspect.ContainerLookupSupport;
import net.coreprotect.inspect.InspectMode;
import net.coreprotect.inspect.InspectSessionStore;
import net.coreprotect.language.Phrase;
import net.coreprotect.message.Messages;
import net.coreprotect.network.CoreProtectPayloads;
import net.coreprotect.network.PluginChannelHandshake;
import net.coreprotect.platform.ComponentChat;
import net.coreprotect.platform.FabricPlatformSender;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.FabricBlockGroups;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.jdbi.v3.core.statement.Query;

/**
 * Runs inspect clicks and lookups against the log table and shows the results a page at a time,
 * newest first. The last result of each sender is kept so "/co l N" can page through it.
 */
public final class FabricLookupExecutor {

    /**
     * Rows per page for inspect results; lookups use whatever perPage their own request carries.
     */
    public static final int PER_PAGE = 7;
    /** The first int of every data channel payload: one lookup row follows. */
    public static final int PAYLOAD_ROW = 1;
    /**
     * Label for the page navigation of inspect results; inspect results never get coordinate
     * links, because their PagedLookup sets coordinates to false.
     */
    private static final String INSPECT_LABEL = "co";
    /**
     * Shared by every instance and keyed by sender identity; each call to show replaces the
     * sender's entry, even when the result is empty.
     */
    private static final Map<String, PagedLookup> LAST_LOOKUPS = new ConcurrentHashMap<>();

    public FabricLookupExecutor() {
    }

    /** One row of the log table as the lookups return it. */
    public record LookupRow(long loggedAtUtcMillis, String actor, String action, String world, Integer x, Integer y,
                            Integer z, String data, String typeLower, Integer rolledBack) {
    }

    /** A result the sender can page through: the request, its header, its empty reply and its label. */
    private record PagedLookup(LookupRequest request, String header, String emptyMessage, boolean coordinates, String label) {
    }

    /** Block changes at one block; kills there too when the clicked thing is an entity. */
    public void inspect(FabricPlatformSender sender, String world, int x, int y, int z, String type) {
        // A LinkedHashSet keeps the action order and, unlike List.of, can take the added kill
        // action.
        Set<String> actions = new LinkedHashSet<>(List.of("block_break", "block_place"));
        // Kills are searched too when the clicked type is found in the entity type registry.
        if (isEntityType(type)) {
            actions.add("kill");
        }
        inspectAt(sender, InspectMode.BLOCK, "block", world, x, y, z, type, singleBlock(world, x, y, z), actions);
    }

    /** Container transactions over the whole container, both halves of a double chest. */
    public void inspectContainer(FabricPlatformSender sender, String world, int x, int y, int z, String type) {
        // For a double chest the bounds can span two blocks in x or z, while y stays a single
        // layer.
        ContainerLookupSupport.QueryBounds bounds = ContainerLookupSupport.containerQueryBounds(world, x, y, z);
        LookupRequest.Area area = new LookupRequest.Area(bounds.world(), bounds.minX(), bounds.maxX(), bounds.y(), bounds.y(),
            bounds.minZ(), bounds.maxZ());
        CoreProtectRuntime runtime = runtime();
        // The clicked container is remembered only when the runtime exists; without a runtime,
        // inspectAt replies that the database is not ready.
        if (runtime != null) {
            ContainerLookupSupport.remember(runtime, sender.identity(), world, x, y, z);
        }
        inspectAt(sender, InspectMode.CONTAINER, "container", world, x, y, z, type, area,
            Set.of("container", "container_add", "container_remove"));
    }

    public void inspectInteraction(FabricPlatformSender sender, String world, int x, int y, int z, String type) {
        inspectAt(sender, InspectMode.INTERACTION, "interaction", world, x, y, z, type, singleBlock(world, x, y, z),
            Set.of("block_interaction"));
    }

    /** Sign text changes; each row shows the text that was written. */
    public void inspectSign(FabricPlatformSender sender, String world, int x, int y, int z, String type) {
        inspectAt(sender, InspectMode.SIGN, "sign", world, x, y, z, type, singleBlock(world, x, y, z), Set.of("sign"));
    }

    private void inspectAt(FabricPlatformSender sender, InspectMode mode, String kind, String world, int x, int y, int z,
                           String type, LookupRequest.Area area, Set<String> actions) {
        CoreProtectRuntime runtime = runtime();
        // Both a missing runtime and a missing database give the same not-ready reply, and nothing
        // is stored for the sender.
        if (runtime == null || runtime.database() == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }
        // The session is stored before the query runs, so it is kept even when no rows match.
        runtime.inspectSessions().put(sender.identity(), new InspectSessionStore.InspectSession(mode, world, x, y, z));
        // The request has no world, center or user filters; only the action filter and the
        // single-area filter are on, and it starts on page 1 with PER_PAGE rows.
        LookupRequest request = new LookupRequest(null, null, -1, 0L, System.currentTimeMillis(), Set.of(), Set.of(),
            Set.of(), Set.of(), actions, true, Set.of(area), true, 1, PER_PAGE);
        // For example "x10/y64/z-3", used in both the header and the empty-result message.
        String place = "x" + x + "/y" + y + "/z" + z;
        String header = Messages.header("CoreProtect") + " " + Messages.italic("(" + displayType(type) + " " + place + ")");
        // The kind names what was inspected, so a sign click with no rows reads "No sign data
        // found at x10/y64/z-3.".
        String empty = Messages.prefixed(Phrase.NO_DATA, kind, place);
        show(sender, new PagedLookup(request, header, empty, false, INSPECT_LABEL), 1);
    }

    /** Runs a lookup for the sender, keeps it for paging and shows its first page. */
    public static void lookup(PlatformSender sender, String label, LookupRequest request) {
        String header = Messages.header(Phrase.build(Phrase.LOOKUP_RESULTS));
        // Lookups get coordinate links labelled with the command label, and they open at the
        // request's own page rather than at page 1.
        show(sender, new PagedLookup(request, header, Messages.prefixed(Phrase.NO_RESULTS), true, label), request.page());
    }

    /** Shows page N of the sender's last lookup or inspect result. */
    public static void showPage(PlatformSender sender, int page) {
        // Reuses whatever last went through show for this sender, whether it was an inspect or a
        // lookup.
        PagedLookup last = LAST_LOOKUPS.get(sender.identity());
        if (last == null) {
            sender.sendMessage(Messages.prefixed(Phrase.NO_LOOKUP));
            return;
        }
        show(sender, last, page);
    }

    private static void show(PlatformSender sender, PagedLookup lookup, int page) {
        CoreProtectRuntime runtime = runtime();
        CoreProtectDatabase database = runtime == null ? null : runtime.database();
        if (database == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }
        // Stored before counting, so a lookup with no rows or a page past the end can still be
        // paged afterwards.
        LAST_LOOKUPS.put(sender.identity(), lookup);
        String prefix = runtime.config().tablePrefixEffective();
        // withPage puts the new page into the request; the stored PagedLookup keeps its own
        // request.
        LookupRequest request = lookup.request().withPage(page);
        // The count query uses the same filters as the page query, so the page total and the rows
        // shown agree.
        int total = countLookupRows(database, prefix, request);
        if (total == 0) {
            sender.sendMessage(lookup.emptyMessage());
            return;
        }
        // Ceiling division: 15 rows at 7 per page gives (15 + 6) / 7 = 3 pages.
        int totalPages = (total + request.perPage() - 1) / request.perPage();
        // A page past the end gets a reply naming the last page, instead of empty output.
        if (request.page() > totalPages) {
            sender.sendMessage(Messages.prefixed(Phrase.NO_RESULTS_PAGE, Integer.toString(request.page()), Integer.toString(totalPages)));
            return;
        }

        // Offset 0 and limit perPage fetch exactly the rows of the requested page.
        List<LookupRow> rows = queryLookupRows(database, prefix, request, 0L, request.perPage());
        long now = System.currentTimeMillis();
        sender.sendComponent(lookup.header());
        for (LookupRow row : rows) {
            // Coordinate links are passed a label only for lookups; the sender's world lets
            // formatRow mark rows that lie in another world.
            sender.sendComponent(formatRow(row, now, lookup.coordinates() ? lookup.label() : null, sender.worldName()));
        }
        // Navigation is shown only when there is more than one page.
        if (totalPages > 1) {
            sender.sendMessage(Messages.separator());
            sender.sendComponent(ComponentChat.pageNavigation(lookup.label(), request.page(), totalPages));
        }
        // Payloads are sent after the chat lines and carry the same rows.
        sendPayloads(sender, rows);
    }

    /**
     * The rows of the request's page, newest first: the page starts (page - 1) * perPage rows in,
     * offset skips further rows, and at most the smaller of limit and perPage come back.
     */
    public static List<LookupRow> queryLookupRows(CoreProtectDatabase database, String prefix, LookupRequest request, long offset, int limit) {
        Where where = where(request);
        // For example, page 3 with perPage 7 and offset 2 starts 16 rows in. The long cast keeps
        // the product from int overflow, and a negative offset counts as 0.
        long start = (long) (request.page() - 1) * request.perPage() + Math.max(0L, offset);
        // The limit is capped at perPage and is never negative; a limit of 10 with perPage 7
        // fetches 7 rows.
        int count = Math.max(0, Math.min(limit, request.perPage()));
        // Ordering by id after time breaks ties between rows logged in the same millisecond, so
        // page boundaries stay stable.
        String sql = "SELECT time, actor, action, world, x, y, z, type, data, rolled_back FROM " + prefix + "log"
            + where.sql + " ORDER BY time DESC, id DESC LIMIT :limit OFFSET :offset";
        return database.jdbi().withHandle(handle -> {
            Query query = handle.createQuery(sql);
            where.binds.forEach(query::bind);
            // Each row's type is lowercased here. The int columns go through nullableInt so that
            // SQL NULL stays null instead of becoming 0.
            return query.bind("limit", count)
                .bind("offset", start)
                .map((rs, ctx) -> new LookupRow(
                    rs.getLong("time"),
                    rs.getString("actor"),
                    rs.getString("action"),
                    rs.getString("world"),
                    nullableInt(rs, "x"),
                    nullableInt(rs, "y"),
                    nullableInt(rs, "z"),
                    rs.getString("data"),
                    rs.getString("type") == null ? null : rs.getString("type").toLowerCase(Locale.ROOT),
                    nullableInt(rs, "rolled_back")))
                .list();
        });
    }

    /** How many rows the request matches over all its pages. */
    static int countLookupRows(CoreProtectDatabase database, String prefix, LookupRequest request) {
        Where where = where(request);
        String sql = "SELECT COUNT(*) FROM " + prefix + "log" + where.sql;
        return database.jdbi().withHandle(handle -> {
            Query query = handle.createQuery(sql);
            where.binds.forEach(query::bind);
            // COUNT(*) always returns exactly one row, so one() does not fail when nothing
            // matches.
            return query.mapTo(Integer.class).one();
        });
    }

    /**
     * Each condition is ANDed onto "WHERE 1 = 1", and every value goes in as a named parameter
     * rather than as text in the SQL.
     */
    private static Where where(LookupRequest request) {
        Where where = new Where();
        if (request.world() != null && !request.world().isBlank()) {
            where.and("world = " + where.bind(request.world()));
        }
        // A center with a radius of 0 or more limits rows to a square in x and z. For example,
        // center x 100 with radius 5 keeps x 95 to 105. y is not limited.
        if (request.center() != null && request.radius() >= 0) {
            int r = request.radius();
            where.and("x BETWEEN " + where.bind(request.center().x() - r) + " AND " + where.bind(request.center().x() + r));
            where.and("z BETWEEN " + where.bind(request.center().z() - r) + " AND " + where.bind(request.center().z() + r));
        }
        // Without a reference time, the time window counts back from now and no upper bound is
        // added.
        long reference = request.referenceMillis() > 0 ? request.referenceMillis() : System.currentTimeMillis();
        if (request.referenceMillis() > 0) {
            where.and("time <= " + where.bind(reference));
        }
        // For example, timeSeconds 3600 keeps rows from the hour before the reference time.
        if (request.timeSeconds() > 0) {
            where.and("time >= " + where.bind(reference - request.timeSeconds() * 1000L));
        }
        // Actor names are compared without regard to case, because both sides are lowercased.
        if (!request.users().isEmpty()) {
            where.and("lower(actor) IN (" + where.list(lower(request.users())) + ")");
        }
        if (!request.excludeUsers().isEmpty()) {
            where.and("lower(actor) NOT IN (" + where.list(lower(request.excludeUsers())) + ")");
        }
        // Included and excluded types are expanded by typeIds before binding, so both filters
        // match the stored namespaced ids.
        Set<String> includes = typeIds(request.includeTypes());
        if (!includes.isEmpty()) {
            where.and("lower(type) IN (" + where.list(includes) + ")");
        }
        Set<String> excludes = typeIds(request.excludeTypes());
        // Rows with no type are kept when types are excluded, because NOT IN on a NULL type would
        // otherwise drop them.
        if (!excludes.isEmpty()) {
            where.and("(type IS NULL OR lower(type) NOT IN (" + where.list(excludes) + "))");
        }
        // An action filter with no actions matches nothing rather than everything.
        if (request.actionFilter()) {
            where.and(request.actions().isEmpty() ? "1 = 0" : "action IN (" + where.list(request.actions()) + ")");
        }
        // Areas are joined with OR. Each area is a box in x, y and z, with a world check only when
        // the area names one. An empty area set matches no rows.
        if (request.areaFilter()) {
            List<String> boxes = new ArrayList<>();
            for (LookupRequest.Area area : request.areas()) {
                String box = "x BETWEEN " + where.bind(area.minX()) + " AND " + where.bind(area.maxX())
                    + " AND y BETWEEN " + where.bind(area.minY()) + " AND " + where.bind(area.maxY())
                    + " AND z BETWEEN " + where.bind(area.minZ()) + " AND " + where.bind(area.maxZ());
                if (area.world() != null && !area.world().isBlank()) {
                    box = "world = " + where.bind(area.world()) + " AND " + box;
                }
                boxes.add("(" + box + ")");
            }
            where.and(boxes.isEmpty() ? "1 = 0" : "(" + String.join(" OR ", boxes) + ")");
        }
        return where;
    }

    /** Groups become their members; "#stone" and "stone" become "minecraft:stone". */
    private static Set<String> typeIds(Set<String> types) {
        // Group names are expanded first, then a leading "#" is dropped and a bare name gets the
        // minecraft namespace; "#stone" becomes "minecraft:stone", "mod:ore" stays as it is, and
        // blank ids are skipped.
        Set<String> ids = new LinkedHashSet<>();
        for (String type : FabricBlockGroups.expandTypeFilters(types)) {
            String id = type.startsWith("#") ? type.substring(1) : type;
            if (!id.isBlank()) {
                ids.add(id.contains(":") ? id : "minecraft:" + id);
            }
        }
        return ids;
    }

    private static Set<String> lower(Set<String> values) {
        Set<String> out = new LinkedHashSet<>();
        for (String value : values) {
            // Lowercasing with Locale.ROOT keeps the result the same whatever the server's locale
            // is.
            out.add(value.toLowerCase(Locale.ROOT));
        }
        return out;
    }

    private static Integer nullableInt(ResultSet rs, String column) throws SQLException {
        // getInt returns 0 for NULL, so wasNull is what tells a stored 0 apart from a missing
        // value.
        int value = rs.getInt(column);
        return rs.wasNull() ? null : value;
    }

    /** A WHERE clause with its values as named bind parameters. */
    private static final class Where {
        /**
         * Starting with "1 = 1" lets every condition be appended with " AND ", and an empty filter
         * still gives valid SQL.
         */
        private final StringBuilder sql = new StringBuilder(" WHERE 1 = 1");
        private final Map<String, Object> binds = new LinkedHashMap<>();

        private void and(String condition) {
            sql.append(" AND ").append(condition);
        }

        private String bind(Object value) {
            // Names p0, p1 and so on come from the map size, so each bound value gets a unique
            // name in the order it was bound.
            String name = "p" + binds.size();
            binds.put(name, value);
            return ":" + name;
        }

        /**
         * Binds each value separately and returns the names joined by commas, ready to go inside
         * an IN list.
         */
        private String list(Collection<String> values) {
            List<String> names = new ArrayList<>();
            for (String value : values) {
                names.add(bind(value));
            }
            return String.join(", ", names);
        }
    }

    /** "3m ago - Alice placed stone." with, for lookups, the coordinates link after it. */
    private static String formatRow(LookupRow row, long now, String coordinatesLabel, String senderWorld) {
        // Only a rolled_back value of exactly 1 strikes the row through; null and any other value
        // show it normally.
        boolean rolledBack = row.rolledBack() != null && row.rolledBack() == 1;
        String strike = rolledBack ? Messages.STRIKETHROUGH : "";
        StringBuilder line = new StringBuilder()
            .append(Messages.GREY).append(timeAgo(now - row.loggedAtUtcMillis()))
            .append(Messages.WHITE).append(" - ");
        String actor = ComponentChat.escapeComponentTags(row.actor());
        String action = Objects.requireNonNullElse(row.action(), "");
        String type = displayType(row.typeLower());
        String data = row.data();
        // The strike code is appended after each colour, so the text stays struck through after
        // every colour change.
        String white = Messages.WHITE + strike;
        String aqua = Messages.DARK_AQUA + strike;
        // Each known action gets its own sentence; an unknown action falls to default, which
        // prints the escaped action name followed by the type.
        switch (action) {
            case "block_break" -> line.append(aqua).append(actor).append(white).append(" broke ").append(blockType(type, data, aqua)).append(white).append(".");
            case "block_place" -> line.append(aqua).append(actor).append(white).append(" placed ").append(blockType(type, data, aqua)).append(white).append(".");
            case "block_interaction" -> line.append(aqua).append(actor).append(white).append(" clicked ").append(aqua).append(type).append(white).append(".");
            case "kill" -> line.append(aqua).append(actor).append(white).append(" killed ").append(aqua).append(type).append(white).append(".");
            // The amount is read from the amount= token in data and is left empty when that token
            // is missing.
            case "container_add", "container_remove", "container" -> line.append(aqua).append(actor).append(white)
                .append("container_add".equals(action) ? " added x" : "container_remove".equals(action) ? " removed x" : " moved x")
                .append(token(data, "amount")).append(" ").append(aqua).append(type).append(white).append(".");
            case "item" -> line.append(aqua).append(actor).append(white).append(" ").append(itemVerb(token(data, "item_action")))
                .append(" x").append(token(data, "amount")).append(" ").append(aqua).append(type).append(white).append(".");
            // The verb comes from the sign_action token, and the decoded sign lines follow in
            // grey.
            case "sign" -> line.append(aqua).append(actor).append(white).append(" ").append(signVerb(token(data, "sign_action")))
                .append(" ").append(Messages.GREY).append(strike).append(signText(data));
            case "chat" -> line.append(aqua).append(actor).append(white).append(": ").append(Messages.GREY).append(strike)
                .append(ComponentChat.escapeComponentTags(data));
            case "command" -> line.append(aqua).append(actor).append(white).append(" ran ").append(Messages.GREY).append(strike)
                .append(ComponentChat.escapeComponentTags(data));
            case "session_login" -> line.append(aqua).append(actor).append(white).append(" logged in.");
            case "session_logout" -> line.append(aqua).append(actor).append(white).append(" logged out.");
            case "username" -> line.append(aqua).append(actor).append(white).append(" was the name of ").append(aqua)
                .append(ComponentChat.escapeComponentTags(token(data, "uuid"))).append(white).append(".");
            default -> line.append(aqua).append(actor).append(white).append(" ").append(ComponentChat.escapeComponentTags(action))
                .append(" ").append(aqua).append(type).append(white).append(".");
        }
        // Coordinates are added only for lookups, which have a non-null label, and only when x, y
        // and z are all stored.
        if (coordinatesLabel != null && row.x() != null && row.y() != null && row.z() != null) {
            String world = Objects.requireNonNullElse(row.world(), "");
            // otherWorld tells the coordinates component that the row lies in a world other than
            // the sender's.
            boolean otherWorld = !world.equals(senderWorld);
            line.append(" ").append(ComponentChat.coordinates(coordinatesLabel, world, row.x(), row.y(), row.z(), otherWorld, false));
        }
        return line.toString();
    }

    /** The block name, with its block state as a hover text when there is one. */
    private static String blockType(String type, String data, String color) {
        // The data= token holds comma-separated block state, which is shown with a space after
        // each comma; "facing=north,lit=true" becomes "facing=north, lit=true".
        String state = token(data, "data").replace(",", ", ");
        return ComponentChat.popup(color + type, ComponentChat.escapeComponentTags(state));
    }

    private static String itemVerb(String itemAction) {
        return switch (itemAction) {
            case "drop" -> "dropped";
            case "pickup" -> "picked up";
            case "break" -> "broke";
            case "create" -> "crafted";
            case "destroy" -> "destroyed";
            case "buy" -> "bought";
            case "sell" -> "sold";
            case "throw" -> "threw";
            case "shoot" -> "shot";
            case "deposit" -> "deposited";
            case "withdraw" -> "withdrew";
            // A missing item_action reads as "used"; any other unknown action is shown escaped, as
            // it was stored.
            default -> itemAction.isBlank() ? "used" : ComponentChat.escapeComponentTags(itemAction);
        };
    }

    private static String signVerb(String signAction) {
        return switch (signAction) {
            // sign_action 0 reads as removed and 2 as edited; anything else, including a missing
            // token, reads as wrote.
            case "0" -> "removed";
            case "2" -> "edited";
            default -> "wrote";
        };
    }

    /** The sign's lines (stored as URL-safe Base64) joined with " | ", empty lines left out. */
    private static String signText(String data) {
        List<String> lines = new ArrayList<>();
        if (data != null) {
            // Only space-separated tokens that start with line_ and contain "=" count as lines. A
            // value that is not valid URL-safe Base64 is shown as stored.
            for (String part : data.split(" ")) {
                if (part.startsWith("line_") && part.indexOf('=') > 0) {
                    String encoded = part.substring(part.indexOf('=') + 1);
                    try {
                        String text = new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
                        if (!text.isEmpty()) {
                            lines.add(ComponentChat.escapeComponentTags(text));
                        }
                    } catch (IllegalArgumentException ignored) {
                        lines.add(ComponentChat.escapeComponentTags(encoded));
                    }
                }
            }
        }
        // For example, the lines "Hi" and "there" give "Hi | there" inside quotes.
        return lines.isEmpty() ? "(no text)" : "\"" + String.join(" | ", lines) + "\"";
    }

    /** "45s ago", "12m ago", "3.25h ago", "2.10d ago". */
    private static String timeAgo(long millis) {
        // A negative age becomes 0s.
        long seconds = Math.max(0L, millis / 1000L);
        if (seconds < 60) {
            return seconds + "s ago";
        }
        // For example, 150 s gives "2m ago" in whole minutes, and 9000 s gives "2.50h ago".
        if (seconds < 3600) {
            return (seconds / 60) + "m ago";
        }
        if (seconds < 86400) {
            return String.format(Locale.ROOT, "%.2fh ago", seconds / 3600.0D);
        }
        // For example, 180000 s gives "2.08d ago".
        return String.format(Locale.ROOT, "%.2fd ago", seconds / 86400.0D);
    }

    /** "minecraft:stone" shows as "stone"; other namespaces are kept. */
    private static String displayType(String type) {
        // The text is escaped before the namespace check, so the prefix is compared on the escaped
        // value.
        String value = ComponentChat.escapeComponentTags(type);
        return value.startsWith("minecraft:") ? value.substring("minecraft:".length()) : value;
    }

    /**
     * Returns the value of the first space-separated key=value token with this key, or "" when
     * there is none; a value therefore cannot contain a space.
     */
    private static String token(String data, String key) {
        if (data != null) {
            for (String part : data.split(" ")) {
                if (part.startsWith(key + "=")) {
                    return part.substring(key.length() + 1);
                }
            }
        }
        return "";
    }

    /**
     * Sends each row to a plugin-channel player on coreprotect:data. Byte order (DataOutputStream):
     * int 1, long time (ms), UTF actor, UTF action, UTF world, int x, int y, int z, UTF type, UTF
     * data, int rolled back. Missing strings are written as "", missing numbers as 0.
     */
    private static void sendPayloads(PlatformSender sender, List<LookupRow> rows) {
        // Only senders that passed the plugin channel handshake and are Fabric senders get
        // payloads, since sending needs the underlying ServerPlayer.
        if (!PluginChannelHandshake.isPluginChannelPlayer(sender) || !(sender instanceof FabricPlatformSender fabricSender)) {
            return;
        }
        ServerPlayer player = fabricSender.player();
        for (LookupRow row : rows) {
            ServerPlayNetworking.send(player, new CoreProtectPayloads.DataPayload(payload(row)));
        }
    }

    /**
     * The write order here is the wire format described on sendPayloads; reordering it breaks any
     * client that reads these payloads.
     */
    static byte[] payload(LookupRow row) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(PAYLOAD_ROW);
            out.writeLong(row.loggedAtUtcMillis());
            out.writeUTF(utf(row.actor()));
            out.writeUTF(utf(row.action()));
            out.writeUTF(utf(row.world()));
            // Missing coordinates are written as 0, so a reader cannot tell them apart from a real
            // 0.
            out.writeInt(row.x() == null ? 0 : row.x());
            out.writeInt(row.y() == null ? 0 : row.y());
            out.writeInt(row.z() == null ? 0 : row.z());
            out.writeUTF(utf(row.typeLower()));
            out.writeUTF(utf(row.data()));
            out.writeInt(row.rolledBack() == null ? 0 : row.rolledBack());
        } catch (IOException exception) {
            // Writing to a byte array never does real I/O, but DataOutputStream still declares
            // IOException, so it is wrapped as unchecked.
            throw new UncheckedIOException(exception);
        }
        return bytes.toByteArray();
    }

    /** Null becomes ""; text longer than writeUTF's 65535 encoded bytes is cut to fit. */
    private static String utf(String value) {
        String text = Objects.requireNonNullElse(value, "");
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Counts bytes the way writeUTF's modified UTF-8 does: char 0 takes 2 bytes, 1 to 127
            // take 1, up to 2047 take 2, and the rest take 3.
            length += c >= 1 && c <= 127 ? 1 : c <= 2047 ? 2 : 3;
            if (length > 65535) {
                // Cuts just before the char that would pass 65535 bytes, so writeUTF never throws
                // UTFDataFormatException.
                return text.substring(0, i);
            }
        }
        return text;
    }

    private static LookupRequest.Area singleBlock(String world, int x, int y, int z) {
        // Minimum and maximum are equal, so the area covers exactly one block.
        return new LookupRequest.Area(world, x, x, y, y, z, z);
    }

    private static boolean isEntityType(String type) {
        // A bare name such as "zombie" gets the minecraft namespace before the registry check;
        // tryParse returns null on invalid text instead of throwing.
        Identifier id = type == null ? null : Identifier.tryParse(type.contains(":") ? type : "minecraft:" + type);
        return id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id);
    }

    private static CoreProtectRuntime runtime() {
        // Null when there is no plugin instance, which callers report as the database not being
        // ready.
        CoreProtect plugin = CoreProtect.getInstance();
        return plugin == null ? null : plugin.runtime();
    }
}
