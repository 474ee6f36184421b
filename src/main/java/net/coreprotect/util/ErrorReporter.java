package net.coreprotect.util;

import net.coreprotect.CoreProtect;

/** Writes an unexpected failure to the log instead of letting it escape. */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(Throwable throwable) {
        report(throwable, true);
    }

    /** With withTrace false only the message is logged, for expected, harmless failures. */
    public static void report(Throwable throwable, boolean withTrace) {
        if (throwable == null) {
            return;
        }
        if (withTrace) {
            CoreProtect.LOGGER.error("Unexpected error", throwable);
        } else {
            CoreProtect.LOGGER.warn("Ignored error: {}", throwable.toString());
        }
    }
}
