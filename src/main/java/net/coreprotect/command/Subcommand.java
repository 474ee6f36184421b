package net.coreprotect.command;

import java.util.List;
import java.util.Set;

import net.coreprotect.platform.PlatformSender;

/** One subcommand of /co, found by its name or an alias. */
public interface Subcommand {

    String name();

    Set<String> aliases();

    /** The permission node the router checks before running it. */
    String permission();

    /** Runs with the arguments after the subcommand's own name. */
    void execute(PlatformSender sender, String label, List<String> args);

    /** Completes the argument being typed, the last of args; none by default. */
    default List<String> tabComplete(PlatformSender sender, List<String> args) {
        return List.of();
    }
}
