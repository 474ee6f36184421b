/*
 * Parses each argument as key:values, collecting users, excluded users, types, actions, a time and
 * a radius, and stops at the first bad argument with a message. Type filters are then validated,
 * and the area comes from the radius: around the sender, a WorldEdit selection, or global; with no
 * radius but container actions, the container the sender last inspected. Users alone also count as
 * an area. The result is a LookupRequest for page 1 that FabricLookupExecutor runs, while a lone
 * number only pages through the sender's earlier result. Completion suggests keys first, then
 * values per key.
 */
package net.coreprotect.command;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.coreprotect.CoreProtect;
import net.coreprotect.inspect.ContainerLookupSupport;
import net.coreprotect.language.Phrase;
import net.coreprotect.lookup.FabricLookupExecutor;
import net.coreprotect.lookup.LookupRequest;
import net.coreprotect.lookup.LookupTypeFilters;
import net.coreprotect.message.Messages;
import net.coreprotect.platform.PlatformLocation;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.FabricBlockGroups;
import net.coreprotect.util.GameProfiles;
import net.coreprotect.worldedit.FabricWorldEditIntegration;
import net.coreprotect.worldedit.WorldEditSelection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Searches the log: u: users, t: time, r: radius, a: actions, i: and e: types (e: also takes
 * user names). A bare number shows that page of the sender's last lookup or inspect result.
 */
public final class LookupSubcommand implements Subcommand {

    /**
     * Offered while the last argument has no colon yet.
     */
    private static final List<String> PARAMETERS = List.of("u:", "t:", "r:", "a:", "i:", "e:");
    /**
     * One part: a number with an optional decimal, then one unit letter; parseTime chains parts.
     */
    private static final Pattern TIME_PART = Pattern.compile("(\\d+(?:\\.\\d+)?)([smhdw])");
    /** The short action names and the stored actions each stands for. */
    private static final Map<String, Set<String>> ACTIONS = actions();
    /**
     * If any of these is asked for and no radius is given, the lookup falls back to the last
     * inspected container.
     */
    private static final Set<String> CONTAINER_ACTIONS = Set.of("container", "container_add", "container_remove");

    @Override
    public String name() {
        return "lookup";
    }

    @Override
    public Set<String> aliases() {
        return Set.of("l");
    }

    @Override
    public String permission() {
        return "coreprotect.lookup";
    }

    @Override
    public void execute(PlatformSender sender, String label, List<String> args) {
        // One to nine digits stay below the int maximum, so parseInt cannot overflow; this path
        // skips the database check.
        if (args.size() == 1 && args.get(0).matches("\\d{1,9}")) {
            FabricLookupExecutor.showPage(sender, Integer.parseInt(args.get(0)));
            return;
        }
        CoreProtect plugin = CoreProtect.getInstance();
        CoreProtectRuntime runtime = plugin == null ? null : plugin.runtime();
        // A runtime without a database is treated as not ready too.
        if (runtime == null || runtime.database() == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }

        // Linked sets keep the typed order and drop duplicates.
        Set<String> users = new LinkedHashSet<>();
        Set<String> excludeUsers = new LinkedHashSet<>();
        Set<String> includes = new LinkedHashSet<>();
        Set<String> excludes = new LinkedHashSet<>();
        Set<String> actions = new LinkedHashSet<>();
        // Stays 0 when no t: is given.
        long timeSeconds = 0L;
        String radius = null;
        for (String arg : args) {
            int colon = arg.indexOf(':');
            // No colon, or a colon first, gives an empty key and no values, so "stone" and ":x"
            // are rejected as invalid.
            String key = colon <= 0 ? "" : arg.substring(0, colon).toLowerCase(Locale.ROOT);
            List<String> values = colon <= 0 ? List.of() : values(arg.substring(colon + 1));
            // Also rejects an empty list such as "u:" or "u:,,".
            if (values.isEmpty()) {
                sender.sendMessage(Messages.prefixed(Phrase.INVALID_PARAMETER, arg));
                return;
            }
            switch (key) {
                case "u", "user", "users" -> values.forEach(value -> users.add(value.toLowerCase(Locale.ROOT)));
                case "t", "time" -> {
                    // A later t: replaces an earlier one; text parseTime cannot read, or "0s",
                    // gives 0 and is rejected.
                    timeSeconds = parseTime(values.get(0));
                    if (timeSeconds <= 0) {
                        sender.sendMessage(Messages.prefixed(Phrase.INVALID_PARAMETER, arg));
                        return;
                    }
                }
                // Only the first value is kept, and a later r: replaces it.
                case "r", "radius" -> radius = values.get(0).toLowerCase(Locale.ROOT);
                case "a", "action", "actions" -> {
                    for (String value : values) {
                        // Each short name adds its stored actions: "a:-block,+container" adds
                        // block_break and container_add; one unknown name rejects the whole
                        // command.
                        Set<String> stored = ACTIONS.get(value.toLowerCase(Locale.ROOT));
                        if (stored == null) {
                            sender.sendMessage(Messages.prefixed(Phrase.INVALID_ACTION, value));
                            return;
                        }
                        actions.addAll(stored);
                    }
                }
                // Include values are kept as typed; validation below checks them.
                case "i", "include" -> includes.addAll(values);
                case "e", "exclude" -> {
                    // Anything that is not a block, item, entity or group is taken as a user.
                    for (String value : values) {
                        if (LookupTypeFilters.isKnownTypeFilter(value)) {
                            excludes.add(value);
                        } else {
                            excludeUsers.add(value.toLowerCase(Locale.ROOT));
                        }
                    }
                }
                default -> {
                    sender.sendMessage(Messages.prefixed(Phrase.INVALID_PARAMETER, arg));
                    return;
                }
            }
        }

        // Either an error phrase or the checked include and exclude sets used in the request.
        LookupTypeFilters.TypeValidation types = LookupTypeFilters.validate(includes, excludes);
        if (types.error() != null) {
            sender.sendMessage(Messages.prefixed(types.error()));
            return;
        }

        String world = null;
        PlatformLocation center = null;
        // -1 blocks and a null world mean no radius around the sender.
        int blocks = -1;
        Set<LookupRequest.Area> areas = new LinkedHashSet<>();
        // A user filter alone is enough of a lookup area.
        boolean hasArea = !users.isEmpty();
        if (radius != null) {
            hasArea = true;
            if (radius.equals("#worldedit") || radius.equals("#we")) {
                WorldEditSelection selection = FabricWorldEditIntegration.selection(sender);
                if (selection == null) {
                    sender.sendMessage(Messages.prefixed(Phrase.NO_WORLDEDIT_SELECTION));
                    return;
                }
                areas.add(new LookupRequest.Area(selection.worldName(), selection.minX(), selection.maxX(), selection.minY(),
                    selection.maxY(), selection.minZ(), selection.maxZ()));
            } else if (!radius.equals("#global")) {
                center = sender.location();
                // A numeric radius needs a sender location; "r:10" gives 10 blocks in the sender's
                // world, while a sender with no location or a word such as "r:far" is rejected.
                if (center == null || !radius.matches("\\d{1,6}")) {
                    sender.sendMessage(Messages.prefixed(Phrase.INVALID_PARAMETER, "r:" + radius));
                    return;
                }
                blocks = Integer.parseInt(radius);
                world = center.worldName();
            }
        } else if (actions.stream().anyMatch(CONTAINER_ACTIONS::contains)) {
            // With no radius a container lookup covers the container the sender last inspected.
            ContainerLookupSupport.Context container = ContainerLookupSupport.resolve(runtime, sender.identity());
            if (container != null) {
                ContainerLookupSupport.QueryBounds bounds =
                    ContainerLookupSupport.containerQueryBounds(container.world(), container.x(), container.y(), container.z());
                // The container box uses its single y as both the lowest and the highest y.
                areas.add(new LookupRequest.Area(bounds.world(), bounds.minX(), bounds.maxX(), bounds.y(), bounds.y(),
                    bounds.minZ(), bounds.maxZ()));
                hasArea = true;
            }
        }
        // "a:block t:1h" with no user, radius or container found ends here.
        if (!hasArea) {
            sender.sendMessage(Messages.prefixed(Phrase.MISSING_LOOKUP_AREA));
            return;
        }

        // Always page 1 with the executor's page size; the two flags say whether actions and areas
        // were given.
        LookupRequest request = new LookupRequest(world, center, blocks, timeSeconds, System.currentTimeMillis(), users,
            excludeUsers, types.includes(), types.excludes(), actions, !actions.isEmpty(), areas, !areas.isEmpty(), 1,
            FabricLookupExecutor.PER_PAGE);
        FabricLookupExecutor.lookup(sender, label, request);
    }

    @Override
    public List<String> tabComplete(PlatformSender sender, List<String> args) {
        // Only the last argument is completed, lowercased.
        String current = args.isEmpty() ? "" : args.get(args.size() - 1).toLowerCase(Locale.ROOT);
        int colon = current.indexOf(':');
        if (colon < 0) {
            // Example: "t" offers "t:".
            return matching(PARAMETERS, "", current);
        }
        String key = current.substring(0, colon + 1);
        String value = current.substring(colon + 1);
        // Only the last of a comma list is completed; the earlier ones are kept in front.
        int comma = value.lastIndexOf(',');
        // For "a:block,+c" the comma is at 5, so kept is "a:block," and typed is "+c", completing
        // to "a:block,+container"; with no comma lastIndexOf gives -1 and kept is just the key.
        String kept = key + value.substring(0, comma + 1);
        String typed = value.substring(comma + 1);
        return switch (key) {
            case "u:" -> matching(onlinePlayers(), kept, typed);
            case "a:" -> matching(ACTIONS.keySet(), kept, typed);
            // Tag names come sorted from the TreeSet.
            case "i:", "e:" -> matching(new TreeSet<>(FabricBlockGroups.tabTagNames()), kept, typed);
            case "r:" -> matching(List.of("#global", "#worldedit"), kept, typed);
            // Time and unknown keys get no suggestions.
            default -> List.of();
        };
    }

    private static List<String> matching(Iterable<String> options, String kept, String typed) {
        List<String> out = new ArrayList<>();
        for (String option : options) {
            // typed is already lowercase; the suggestion keeps the option's own case.
            if (option.toLowerCase(Locale.ROOT).startsWith(typed)) {
                out.add(kept + option);
            }
        }
        return out;
    }

    /**
     * Empty when no server is kept; profiles without a name are skipped.
     */
    private static List<String> onlinePlayers() {
        CoreProtect plugin = CoreProtect.getInstance();
        MinecraftServer server = plugin == null ? null : plugin.server();
        List<String> names = new ArrayList<>();
        if (server != null) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                String name = GameProfiles.name(player.getGameProfile());
                if (name != null) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    private static List<String> values(String raw) {
        List<String> values = new ArrayList<>();
        // "a, b,,c" gives a, b and c: blank parts are dropped and the rest trimmed.
        for (String value : raw.split(",")) {
            if (!value.isBlank()) {
                values.add(value.trim());
            }
        }
        return values;
    }

    /** "30s", "15m", "2h", "3d", "1w" and combinations such as "1h30m" or "1.5h"; 0 when invalid. */
    static long parseTime(String raw) {
        String text = raw.toLowerCase(Locale.ROOT);
        Matcher matcher = TIME_PART.matcher(text);
        double seconds = 0;
        int end = 0;
        // Each part must start where the last ended, so "1h x30m" returns 0 at the gap; "1h30m"
        // adds 3600 and 1800 for 5400.
        while (matcher.find()) {
            if (matcher.start() != end) {
                return 0L;
            }
            double amount = Double.parseDouble(matcher.group(1));
            seconds += amount * switch (matcher.group(2)) {
                case "w" -> 604800;
                case "d" -> 86400;
                case "h" -> 3600;
                case "m" -> 60;
                default -> 1;
            };
            end = matcher.end();
        }
        // Text left after the last part gives 0; the cast truncates, so "0.5s" also gives 0 and is
        // rejected, and "1.5h" gives 5400.
        return end == text.length() ? (long) seconds : 0L;
    }

    private static Map<String, Set<String>> actions() {
        // Insertion order is kept so completion lists the short names in this order.
        Map<String, Set<String>> map = new LinkedHashMap<>();
        map.put("block", Set.of("block_break", "block_place"));
        map.put("+block", Set.of("block_place"));
        map.put("-block", Set.of("block_break"));
        map.put("click", Set.of("block_interaction"));
        map.put("kill", Set.of("kill"));
        map.put("container", Set.of("container", "container_add", "container_remove"));
        map.put("+container", Set.of("container_add"));
        map.put("-container", Set.of("container_remove"));
        map.put("item", Set.of("item"));
        map.put("sign", Set.of("sign"));
        map.put("chat", Set.of("chat"));
        map.put("command", Set.of("command"));
        map.put("session", Set.of("session_login", "session_logout"));
        map.put("+session", Set.of("session_login"));
        map.put("-session", Set.of("session_logout"));
        map.put("username", Set.of("username"));
        return map;
    }
}
