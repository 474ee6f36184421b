package net.coreprotect.util;

import java.util.Locale;

/**
 * Turns what a user types for a world into a dimension id, and back into short forms for display
 * and for command arguments.
 */
public final class WorldNames {

    private static final String MINECRAFT = "minecraft:";

    private WorldNames() {
    }

    /** "world_nether", "nether" and "minecraft:the_nether" all give "minecraft:the_nether"; blank gives "". */
    public static String normalize(String raw) {
        String name = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        return switch (name) {
            case "" -> "";
            case "world", "overworld" -> MINECRAFT + "overworld";
            case "world_nether", "nether", "the_nether" -> MINECRAFT + "the_nether";
            case "world_the_end", "end", "the_end" -> MINECRAFT + "the_end";
            default -> name.contains(":") ? name : MINECRAFT + name;
        };
    }

    /** The dimension's path, e.g. "the_nether". */
    public static String display(String name) {
        String normalized = normalize(name);
        return normalized.substring(normalized.indexOf(':') + 1);
    }

    /** The shortest form that normalize turns back into the same id. */
    public static String commandArgument(String name) {
        String normalized = normalize(name);
        return normalized.startsWith(MINECRAFT) ? normalized.substring(MINECRAFT.length()) : normalized;
    }
}
