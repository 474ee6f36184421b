/*
 * Sets the mod up once at load: reads the settings folder into a runtime, keeps this object as the
 * shared instance, and registers every event group, the networking, the command and, when both
 * loaded and enabled, the WorldEdit hooks. At server start the server is kept and the runtime
 * started; at stop the open logout sessions are logged before the runtime shuts down and the
 * server is dropped. Every tick is counted and each 1200th prunes the duplicate and interact
 * caches. runTask hands work to the server thread while a server is kept and runs it at once
 * otherwise.
 */
package net.coreprotect;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.coreprotect.command.CommandRegistration;
import net.coreprotect.database.InteractCache;
import net.coreprotect.event.FabricBlockEvents;
import net.coreprotect.event.FabricContainerEvents;
import net.coreprotect.event.FabricEntityEvents;
import net.coreprotect.event.FabricEnvironmentalEvents;
import net.coreprotect.event.FabricLiquidEvents;
import net.coreprotect.event.FabricPlayerEvents;
import net.coreprotect.network.CoreProtectNetworking;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.DuplicateSuppression;
import net.coreprotect.worldedit.FabricWorldEditIntegration;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's main entrypoint: makes the runtime, joins every part to the server's events, and
 * opens the database while the server runs.
 */
public final class CoreProtect implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("coreprotect");
    public static final String MOD_ID = "coreprotect";

    /**
     * The caches are pruned once a minute: the duplicate caches of entries past their own windows,
     * the interact cache of entries older than a minute.
     */
    private static final int PRUNE_INTERVAL_TICKS = 1200;
    /**
     * Passed to InteractCache.prune as the age in seconds beyond which entries are dropped.
     */
    private static final long PRUNE_AGE_SECONDS = 60L;

    /**
     * Set only after the runtime is built, so getInstance gives null before that and when the
     * settings fail to load.
     */
    private static volatile CoreProtect instance;

    private CoreProtectRuntime runtime;
    private volatile MinecraftServer server;
    /**
     * Counted on the server thread by the end-of-tick handler only.
     */
    private int ticks;

    public static CoreProtect getInstance() {
        return instance;
    }

    @Override
    public void onInitialize() {
        try {
            // Settings live in the loader's config folder under "coreprotect"; a read failure is
            // rethrown unchecked and initialization stops before the instance is set.
            runtime = new CoreProtectRuntime(FabricLoader.getInstance().getConfigDir().resolve(MOD_ID));
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not read the settings", exception);
        }
        instance = this;

        FabricBlockEvents.register();
        FabricContainerEvents.register();
        FabricEntityEvents.register();
        FabricEnvironmentalEvents.register();
        FabricLiquidEvents.register();
        FabricPlayerEvents.register();
        CoreProtectNetworking.register();
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> CommandRegistration.register(dispatcher));
        // WorldEdit hooks need both the mod loaded and the setting on; otherwise they are never
        // registered.
        if (FabricLoader.getInstance().isModLoaded("worldedit") && runtime.config().worldEditEnabled()) {
            FabricWorldEditIntegration.register();
        }

        ServerLifecycleEvents.SERVER_STARTING.register(this::start);
        ServerLifecycleEvents.SERVER_STOPPING.register(this::stop);
        ServerTickEvents.END_SERVER_TICK.register(ignored -> prune());
    }

    private void start(MinecraftServer startingServer) {
        server = startingServer;
        runtime.start();
    }

    private void stop(MinecraftServer stoppingServer) {
        // Open sessions get their logout entries while the runtime still runs; clearing the server
        // afterwards makes runTask run tasks inline again.
        FabricPlayerEvents.logRemainingLogoutSessions(stoppingServer);
        runtime.shutdown();
        server = null;
    }

    private void prune() {
        // Incrementing before the modulo skips tick 0: ticks 1 to 1199 return, 1200 prunes, 2400
        // prunes again, one minute apart at 20 ticks per second.
        if (++ticks % PRUNE_INTERVAL_TICKS != 0) {
            return;
        }
        DuplicateSuppression.prunePistonCache();
        DuplicateSuppression.pruneSpreadCache();
        DuplicateSuppression.pruneFlowCache();
        DuplicateSuppression.pruneBonemealCache();
        DuplicateSuppression.pruneContainerCache();
        DuplicateSuppression.pruneEntityKillCache();
        InteractCache.prune(PRUNE_AGE_SECONDS);
    }

    public CoreProtectRuntime runtime() {
        return runtime;
    }

    /** The running server, null until it starts. */
    public MinecraftServer server() {
        return server;
    }

    /** Runs the task on the server thread; without a server it runs at once. */
    public void runTask(Runnable task) {
        // The volatile field is read once, so a stop between the null check and execute cannot
        // leave a null server in use.
        MinecraftServer current = server;
        if (current == null) {
            task.run();
        } else {
            current.execute(task);
        }
    }

    public ModContainer getModContainer() {
        // Throws NoSuchElementException when no mod with this id is loaded.
        return FabricLoader.getInstance().getModContainer(MOD_ID).orElseThrow();
    }
}
