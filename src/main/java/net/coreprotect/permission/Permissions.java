package net.coreprotect.permission;

import java.util.Locale;
import java.util.Set;

import net.coreprotect.platform.PlatformSender;

/**
 * Decides what a sender may use: each sender is asked through its own permission check, which the
 * adapter maps to the game's.
 */
public final class Permissions {

    /** The node for /co itself, before any subcommand. */
    private static final String BASE_NODE = "coreprotect.use";

    private static final Set<String> LABELS = Set.of("co", "core", "coreprotect");

    private Permissions() {
    }

    /** Only the command's own labels pass, e.g. "co" or "CoreProtect", never another word. */
    public static boolean canUseBaseCommand(PlatformSender sender, String label) {
        if (sender == null || label == null || !LABELS.contains(label.toLowerCase(Locale.ROOT))) {
            return false;
        }
        return has(sender, BASE_NODE, false);
    }

    public static boolean has(PlatformSender sender, String node, boolean defaultValue) {
        if (sender == null) {
            return false;
        }
        return sender.hasPermission(node, defaultValue);
    }
}
