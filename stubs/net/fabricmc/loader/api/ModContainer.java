// Stand-in for Fabric Loader: a plain replacement so the mod can compile and run here; not the real library.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** A loaded mod. */
public interface ModContainer {
    ModMetadata getMetadata();
}
