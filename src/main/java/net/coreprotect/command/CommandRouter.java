package net.coreprotect.command;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import net.coreprotect.language.Phrase;
import net.coreprotect.message.Messages;
import net.coreprotect.permission.Permissions;
import net.coreprotect.platform.PlatformSender;

/**
 * Finds the subcommand that the first argument names and runs it with the rest. No argument, or
 * "help", lists the subcommands the sender may use.
 */
public final class CommandRouter {

    private static final String HELP = "help";

    /** Subcommands in the order they were added, which is also the order of the help list. */
    private final Map<Subcommand, Phrase> subcommands = new LinkedHashMap<>();

    /** Adds a subcommand with the phrase that describes it in the help list. */
    public CommandRouter add(Subcommand subcommand, Phrase help) {
        subcommands.put(Objects.requireNonNull(subcommand, "subcommand"), Objects.requireNonNull(help, "help"));
        return this;
    }

    /**
     * A denied subcommand is answered with the no-permission message and counts as handled; only
     * an unknown subcommand returns false.
     */
    public boolean execute(PlatformSender sender, String label, List<String> args) {
        if (args == null || args.isEmpty() || HELP.equalsIgnoreCase(args.get(0))) {
            sendHelp(sender, label);
            return true;
        }

        Subcommand subcommand = find(args.get(0));
        if (subcommand == null) {
            sender.sendMessage(Messages.prefixed(Phrase.UNKNOWN_COMMAND, args.get(0), "/" + label + " " + HELP));
            return false;
        }
        if (!mayUse(sender, subcommand)) {
            sender.sendMessage(Messages.noPermission());
            return true;
        }
        subcommand.execute(sender, label, List.copyOf(args.subList(1, args.size())));
        return true;
    }

    /**
     * The first argument completes to the names and aliases the sender may use, sorted; later
     * arguments are completed by the named subcommand.
     */
    public List<String> tabComplete(PlatformSender sender, List<String> args) {
        if (args == null || args.size() <= 1) {
            String prefix = args == null || args.isEmpty() ? "" : args.get(0).toLowerCase(Locale.ROOT);
            TreeSet<String> matches = new TreeSet<>();
            if (HELP.startsWith(prefix)) {
                matches.add(HELP);
            }
            for (Subcommand subcommand : subcommands.keySet()) {
                if (!mayUse(sender, subcommand)) {
                    continue;
                }
                for (String name : names(subcommand)) {
                    if (name.startsWith(prefix)) {
                        matches.add(name);
                    }
                }
            }
            return new ArrayList<>(matches);
        }

        Subcommand subcommand = find(args.get(0));
        if (subcommand == null || !mayUse(sender, subcommand)) {
            return List.of();
        }
        List<String> completions = subcommand.tabComplete(sender, List.copyOf(args.subList(1, args.size())));
        return completions == null ? List.of() : completions;
    }

    private void sendHelp(PlatformSender sender, String label) {
        sender.sendMessage(Messages.header(Messages.phrase(Phrase.HELP_TITLE)));
        sender.sendMessage(Messages.commandLine("/" + label + " " + HELP, Phrase.HELP_HELP));
        for (Map.Entry<Subcommand, Phrase> entry : subcommands.entrySet()) {
            if (mayUse(sender, entry.getKey())) {
                sender.sendMessage(Messages.commandLine("/" + label + " " + entry.getKey().name(), entry.getValue()));
            }
        }
    }

    /** Matches a name or an alias, ignoring case; null when none matches. */
    private Subcommand find(String typed) {
        String wanted = typed == null ? "" : typed.toLowerCase(Locale.ROOT);
        for (Subcommand subcommand : subcommands.keySet()) {
            if (names(subcommand).contains(wanted)) {
                return subcommand;
            }
        }
        return null;
    }

    private static List<String> names(Subcommand subcommand) {
        List<String> names = new ArrayList<>();
        names.add(subcommand.name().toLowerCase(Locale.ROOT));
        for (String alias : subcommand.aliases()) {
            names.add(alias.toLowerCase(Locale.ROOT));
        }
        return names;
    }

    private static boolean mayUse(PlatformSender sender, Subcommand subcommand) {
        return Permissions.has(sender, subcommand.permission(), false);
    }

}
