package net.coreprotect.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Names read from blacklist.txt, one a line, case ignored: a user ("Notch", "#tnt"), a command
 * ("/help"), an object ("minecraft:stone"), or a user and object joined by "@"
 * ("Notch@minecraft:stone"). Lines starting with "#" followed by a space are comments.
 */
public final class Blacklist {

    private final Set<String> entries;

    private Blacklist(Set<String> entries) {
        this.entries = entries;
    }

    /** Reads blacklist.txt from the folder, writing an empty list with its help text when missing. */
    public static Blacklist load(Path folder) throws IOException {
        Files.createDirectories(folder);
        Path file = folder.resolve("blacklist.txt");
        if (!Files.exists(file)) {
            Files.writeString(file, "# One name a line: a user, a /command, a block or entity id, or user@id.\n", StandardCharsets.UTF_8);
        }
        Set<String> entries = new HashSet<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String entry = line.trim();
            if (!entry.isEmpty() && !entry.startsWith("# ")) {
                entries.add(entry.toLowerCase(Locale.ROOT));
            }
        }
        return new Blacklist(entries);
    }

    private boolean has(String value) {
        return value != null && entries.contains(value.toLowerCase(Locale.ROOT));
    }

    public boolean isBlacklisted(String actor) {
        return has(actor);
    }

    public boolean isBlacklisted(String actor, String object) {
        return has(actor) || has(object) || actor != null && object != null && has(actor + "@" + object);
    }

    public boolean isUserBlacklisted(String user) {
        return has(user);
    }

    /** Matches the command word, so "/help" blacklists "/help 2" too. */
    public boolean isCommandBlacklisted(String command) {
        if (command == null) {
            return false;
        }
        String trimmed = command.trim();
        int space = trimmed.indexOf(' ');
        return has(trimmed) || has(space < 0 ? trimmed : trimmed.substring(0, space));
    }
}
