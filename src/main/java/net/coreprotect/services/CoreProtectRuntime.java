/*
 * Holds the mod's shared state and routes log entries to a write queue. The constructor reads the
 * global settings and blacklist and throws IOException on failure; log and logContainer drop
 * entries unless start has run and shutdown has not.
 */
package net.coreprotect.services;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.coreprotect.config.Blacklist;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.Consumer;
import net.coreprotect.consumer.ContainerLogEntry;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.database.CoreProtectDatabase;
import net.coreprotect.inspect.ContainerRollbackStore;
import net.coreprotect.inspect.InspectManager;
import net.coreprotect.inspect.InspectSessionStore;

/**
 * The mod's state: settings, blacklist, database and its write queue, and the per-sender inspect
 * state. The settings load when it is made; the database opens when the server starts.
 */
public final class CoreProtectRuntime {

    private final Path folder;
    private final CoreProtectConfig config;
    private final Blacklist blacklist;
    /**
     * Keyed by the exact name given to config(String), so "nether" and "minecraft:the_nether" get
     * separate entries.
     */
    private final Map<String, CoreProtectConfig> worldConfigs = new ConcurrentHashMap<>();
    private final InspectManager inspectManager = new InspectManager();
    private final InspectSessionStore inspectSessions = new InspectSessionStore();
    private final ContainerRollbackStore containerRollbackStore = new ContainerRollbackStore();
    /**
     * Volatile so log callers see what start or shutdown last set; null before start and after
     * shutdown.
     */
    private volatile CoreProtectDatabase database;
    private volatile Consumer consumer;

    public CoreProtectRuntime(Path folder) throws IOException {
        this.folder = folder;
        this.config = CoreProtectConfig.load(folder);
        this.blacklist = Blacklist.load(folder);
    }

    /** Opens the database file in the settings folder and starts the write queue. */
    public void start() {
        // One effective prefix is used for both the database and the queue, so both use the same
        // tables; the settings test shows "my-co_" becoming "myco_".
        String prefix = config.tablePrefixEffective();
        database = CoreProtectDatabase.open(folder.resolve("database.db"), prefix);
        consumer = new Consumer(database, prefix);
    }

    /** Writes everything still queued, then lets the database go. */
    public void shutdown() {
        // Clearing the field first stops new log calls from queueing before the old queue shuts
        // down; a second shutdown finds null and does nothing.
        Consumer current = consumer;
        consumer = null;
        if (current != null) {
            current.shutdown();
        }
        database = null;
    }

    public boolean isEnabled() {
        return consumer != null;
    }

    public void log(LogEntry entry) {
        // Reading the volatile field once keeps a concurrent shutdown from nulling it between the
        // check and the call.
        Consumer current = consumer;
        if (current != null && entry != null) {
            current.queue(entry);
        }
    }

    public void logContainer(ContainerLogEntry entry) {
        Consumer current = consumer;
        if (current != null && entry != null) {
            current.queue(entry);
        }
    }

    public CoreProtectConfig config() {
        return config;
    }

    /** The world's settings; a null world gives the global ones. */
    public CoreProtectConfig config(String worldName) {
        if (worldName == null || worldName.isBlank()) {
            return config;
        }
        // Each world's file is read once; the IOException is wrapped because the mapping function
        // cannot throw a checked exception, and a failure caches nothing, so the next call
        // retries.
        return worldConfigs.computeIfAbsent(worldName, name -> {
            try {
                return config.forWorld(folder, name);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        });
    }

    public Blacklist blacklist() {
        return blacklist;
    }

    public CoreProtectDatabase database() {
        return database;
    }

    public InspectManager inspectManager() {
        return inspectManager;
    }

    public InspectSessionStore inspectSessions() {
        return inspectSessions;
    }

    public ContainerRollbackStore containerRollbackStore() {
        return containerRollbackStore;
    }
}
