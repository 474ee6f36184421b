// Stand-in for Fabric Loader: a plain replacement so the mod can compile and run here; not the real library.
package net.fabricmc.loader.api;

public interface FabricLoader {
}
