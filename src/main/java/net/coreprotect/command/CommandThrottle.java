package net.coreprotect.command;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.coreprotect.platform.PlatformSender;

/**
 * Lets each sender have one teleport under way at a time, keyed by the sender's identity.
 */
public final class CommandThrottle {

    /**
     * A teleport still held after this long is taken as lost (its task failed or never ran), so
     * the sender is not locked out for good.
     */
    private static final long STALE_NANOS = 30_000_000_000L;

    private static final Map<String, Long> TELEPORTS = new ConcurrentHashMap<>();

    private CommandThrottle() {
    }

    /** False while this sender's earlier teleport is still under way; otherwise takes the slot. */
    public static boolean beginTeleport(PlatformSender sender) {
        long now = System.nanoTime();
        boolean[] begun = {false};
        TELEPORTS.compute(sender.identity(), (key, started) -> {
            if (started != null && now - started < STALE_NANOS) {
                return started;
            }
            begun[0] = true;
            return now;
        });
        return begun[0];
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
