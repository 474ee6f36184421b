package net.coreprotect.fabric.adapter;

import java.util.Comparator;

import net.fabricmc.loader.api.FabricLoader;

/**
 * A game version as major.minor.patch, e.g. "1.21.4" or "26.1" (patch 0). Anything after the
 * numbers, such as "-rc1", is ignored.
 */
public record FabricVersion(int major, int minor, int patch) implements Comparable<FabricVersion> {

    public static final FabricVersion UNKNOWN = new FabricVersion(0, 0, 0);

    private static final Comparator<FabricVersion> ORDER = Comparator.comparingInt(FabricVersion::major)
        .thenComparingInt(FabricVersion::minor)
        .thenComparingInt(FabricVersion::patch);

    /** UNKNOWN when the text does not start with a number. */
    public static FabricVersion parse(String text) {
        String[] parts = (text == null ? "" : text.trim()).split("[^0-9.]", 2)[0].split("\\.");
        int[] numbers = new int[3];
        try {
            for (int i = 0; i < Math.min(3, parts.length); i++) {
                numbers[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException ignored) {
            return UNKNOWN;
        }
        return new FabricVersion(numbers[0], numbers[1], numbers[2]);
    }

    /** The running game's version, as the loader reports the "minecraft" mod. */
    public static FabricVersion fromLoader(FabricLoader loader) {
        if (loader == null) {
            return UNKNOWN;
        }
        return loader.getModContainer("minecraft")
            .map(container -> parse(container.getMetadata().getVersion().getFriendlyString()))
            .orElse(UNKNOWN);
    }

    public boolean atLeast(int major, int minor, int patch) {
        return compareTo(new FabricVersion(major, minor, patch)) >= 0;
    }

    @Override
    public int compareTo(FabricVersion other) {
        return ORDER.compare(this, other);
    }
}
