// Stand-in for Fabric Loader: a plain replacement so the mod can compile and run here; not the real library.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * The loader singleton. The host configures it: setConfigDir/setGameDir, addMod. By
 * default the config dir is "config" and the game dir "." (both relative to the working dir), and
 * only the mod "minecraft" (version MinecraftServer.VERSION) is loaded.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private Path configDir = Path.of("config");
    private Path gameDir = Path.of(".");

    private FabricLoader() {
        reset();
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public synchronized Path getConfigDir() {
        return configDir;
    }

    public synchronized void setConfigDir(Path configDir) {
        this.configDir = configDir;
    }

    public synchronized void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    public synchronized boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public synchronized Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** Registers (or replaces) a loaded mod. */
    public synchronized ModContainer addMod(String id, String name, String version) {
        ModMetadata metadata = new SimpleMetadata(id, name, Version.of(version));
        ModContainer container = () -> metadata;
        mods.put(id, container);
        return container;
    }

    /** Back to the defaults described above. */
    public synchronized void reset() {
        mods.clear();
        configDir = Path.of("config");
        gameDir = Path.of(".");
        addMod("minecraft", "Minecraft", net.minecraft.server.MinecraftServer.VERSION);
    }

    private record SimpleMetadata(String getId, String getName, Version getVersion) implements ModMetadata {
    }
}
