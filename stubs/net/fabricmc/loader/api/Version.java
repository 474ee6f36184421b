// Stand-in for Fabric Loader: a plain replacement so the mod can compile and run here; not the real library.
package net.fabricmc.loader.api;

/** A mod version. */
public interface Version extends Comparable<Version> {
    String getFriendlyString();

    static Version of(String text) {
        return new SimpleVersion(text);
    }

    record SimpleVersion(String getFriendlyString) implements Version {
        @Override
        public int compareTo(Version other) {
            return getFriendlyString.compareTo(other.getFriendlyString());
        }

        @Override
        public String toString() {
            return getFriendlyString;
        }
    }
}
