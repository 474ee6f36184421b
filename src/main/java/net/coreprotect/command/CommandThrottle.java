package net.coreprotect.command;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.coreprotect.platform.PlatformSender;

/**
 * Lets each sender have one teleport under way at a time, keyed by the sender's identity.
 */
public final class CommandThrottle {

    private static final Set<String> TELEPORTS = ConcurrentHashMap.newKeySet();

    private CommandThrottle() {
    }

    /** False while this sender's earlier teleport is still under way; otherwise takes the slot. */
    public static boolean beginTeleport(PlatformSender sender) {
        return TELEPORTS.add(sender.identity());
    }

    /** Releases the slot of a teleport that did not happen. */
    public static void cancelTeleport(PlatformSender sender) {
        TELEPORTS.remove(sender.identity());
    }

    /** Releases the slot after a teleport went through. */
    public static void finishTeleport(PlatformSender sender) {
        TELEPORTS.remove(sender.identity());
    }

}
