// Stand-in for Fabric Loader: a plain replacement so the mod can compile and run here; not the real library.
package net.fabricmc.api;

/** A mod's common entrypoint. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
