/*
 * Builds the adapter for the running game version once and then reuses it. The first caller reads
 * the version from the Fabric loader and creates the adapter under the class lock. Later callers
 * read the volatile field without locking.
 */
package net.coreprotect.fabric.adapter;

import net.fabricmc.loader.api.FabricLoader;

/** The adapter for the running game version, made once on first use. */
public final class FabricAdapters {

    private static volatile FabricVersionAdapter adapter;

    private FabricAdapters() {
    }

    public static FabricVersionAdapter get() {
        FabricVersionAdapter current = adapter;
        if (current == null) {
            synchronized (FabricAdapters.class) {
                current = adapter;
                if (current == null) {
                    current = FabricVersionAdapters.create(FabricVersion.fromLoader(FabricLoader.getInstance()));
                    adapter = current;
                }
            }
        }
        return current;
    }
}
