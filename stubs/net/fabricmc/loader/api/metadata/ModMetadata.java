// Stand-in for Fabric Loader: a plain replacement so the mod can compile and run here; not the real library.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/** What a mod declares about itself. */
public interface ModMetadata {
    String getName();

    Version getVersion();
}
