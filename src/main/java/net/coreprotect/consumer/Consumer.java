/*
 * Any thread adds entries through queue to an unbounded LinkedBlockingQueue. A daemon worker
 * started in the constructor wakes every 100 ms and, unless the static paused flag is set, drains
 * up to 1000 entries and inserts them in one transaction. LogEntry rows are inserted as given,
 * except that session entries are renamed from their session_action token and may first add a
 * username row. ContainerLogEntry fields are folded into one data string. shutdown stops the
 * worker and then drains whatever is left on the calling thread.
 */
package net.coreprotect.consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import net.coreprotect.database.CoreProtectDatabase;
import net.coreprotect.util.ErrorReporter;

import org.jdbi.v3.core.Handle;

/**
 * Queues log entries and writes them in batches on a worker thread, off the server thread.
 * While paused, entries wait in the queue.
 */
public final class Consumer {

    private static final int BATCH_SIZE = 1000;
    private static final long INTERVAL_MILLIS = 100L;
    /**
     * Static, so setPaused stops writing for every Consumer at once; volatile so the worker sees a
     * change made from another thread.
     */
    private static volatile boolean paused;

    private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<>();
    private final CoreProtectDatabase database;
    private final String prefix;
    private final Thread worker;
    /**
     * Volatile so the worker loop sees the false that shutdown sets from another thread.
     */
    private volatile boolean running = true;

    public Consumer(CoreProtectDatabase database, String prefix) {
        this.database = database;
        this.prefix = prefix;
        this.worker = new Thread(this::run, "coreprotect-consumer");
        // A daemon thread does not keep the JVM alive if shutdown is never called.
        this.worker.setDaemon(true);
        this.worker.start();
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(boolean value) {
        paused = value;
    }

    /** Queues a LogEntry or ContainerLogEntry and returns at once. */
    public void queue(Object entry) {
        queue.add(entry);
    }

    private void run() {
        while (running) {
            try {
                // The sleep comes first, so the interrupt from shutdown usually lands here and
                // ends the loop through the return below.
                Thread.sleep(INTERVAL_MILLIS);
                if (!paused) {
                    flush();
                }
            } catch (InterruptedException ignored) {
                return;
            } catch (RuntimeException exception) {
                ErrorReporter.report(exception);
            }
        }
    }

    /** Stops the worker and writes everything still queued, paused or not. */
    public void shutdown() {
        // Clearing running and then interrupting cuts the sleep short; the join waits up to 5 s
        // for a batch already being written.
        running = false;
        worker.interrupt();
        try {
            worker.join(5000L);
        } catch (InterruptedException ignored) {
            // The caller's interrupt status is restored, and the final drain still runs.
            Thread.currentThread().interrupt();
        }
        // Each flush takes at most 1000 entries, so 2500 waiting entries take three passes. The
        // paused flag is ignored here, and an exception from flush propagates out of shutdown.
        while (!queue.isEmpty()) {
            flush();
        }
    }

    /**
     * Synchronized so a final drain in shutdown cannot interleave with a flush from a worker that
     * the join did not wait out.
     */
    private synchronized void flush() {
        List<Object> batch = new ArrayList<>();
        queue.drainTo(batch, BATCH_SIZE);
        if (batch.isEmpty()) {
            return;
        }
        // One transaction a batch; each row is inserted at once so later rows of the batch see it.
        database.jdbi().useTransaction(handle -> {
            for (Object entry : batch) {
                if (entry instanceof LogEntry log) {
                    write(handle, log);
                } else if (entry instanceof ContainerLogEntry container) {
                    write(handle, container);
                }
            }
        });
    }

    private void write(Handle handle, LogEntry entry) {
        String action = entry.action();
        String data = entry.data();
        if ("session".equals(action)) {
            // For example "session_action=login uuid=abc record_username=true" is stored as action
            // "session_login". A missing token leaves the action as "session_".
            action = "session_" + token(data, "session_action");
            String uuid = token(data, "uuid");
            // The username row is inserted before the session row in the same transaction, and
            // only when the name differs from the newest one stored for this uuid.
            if ("true".equals(token(data, "record_username")) && !uuid.isEmpty() && isNewUsername(handle, uuid, entry.actor())) {
                add(handle, entry.time(), entry.actor(), "username", entry.world(), entry.x(), entry.y(), entry.z(), null, "uuid=" + uuid);
            }
        }
        // Chat and command data is the player's own text, not key=value tokens: it names no type.
        String type = "chat".equals(action) || "command".equals(action) ? "" : token(data, "type");
        // From "type=minecraft:chest data=facing=north" the type column gets "minecraft:chest"; an
        // entry with no type token stores null.
        add(handle, entry.time(), entry.actor(), action, entry.world(), entry.x(), entry.y(), entry.z(), type.isEmpty() ? null : type, data);
    }

    private void write(Handle handle, ContainerLogEntry entry) {
        // Amount 3 in a chest at slot 5 with no item data gives "amount=3
        // container=minecraft:chest slot=5", and action "add" is stored as "container_add".
        StringBuilder data = new StringBuilder("amount=").append(entry.amount());
        append(data, "container", entry.containerType());
        append(data, "slot", entry.slot() == null ? null : entry.slot().toString());
        append(data, "item_data", entry.itemData());
        append(data, "context", entry.context());
        add(handle, entry.time(), entry.actor(), "container_" + entry.action(), entry.world(), entry.x(), entry.y(), entry.z(), entry.itemType(), data.toString());
    }

    /** True unless the newest username row for this uuid already has this name. */
    private boolean isNewUsername(Handle handle, String uuid, String name) {
        // The table name is joined in from prefix while the values are bound. The row with the
        // highest id wins, and with no row at all the name counts as new.
        return handle.createQuery("SELECT actor FROM " + prefix + "log WHERE action = :action AND data = :data ORDER BY id DESC LIMIT 1")
            .bind("action", "username")
            .bind("data", "uuid=" + uuid)
            .mapTo(String.class)
            .findOne()
            .map(previous -> !previous.equals(name))
            .orElse(true);
    }

    private void add(Handle handle, long time, String actor, String action, String world, int x, int y, int z, String type, String data) {
        handle.createUpdate("INSERT INTO " + prefix + "log (time, actor, action, world, x, y, z, type, data)"
                + " VALUES (:time, :actor, :action, :world, :x, :y, :z, :type, :data)")
            .bind("time", time)
            .bind("actor", actor)
            .bind("action", action)
            .bind("world", world)
            .bind("x", x)
            .bind("y", y)
            .bind("z", z)
            .bind("type", type)
            .bind("data", data)
            .execute();
    }

    private static void append(StringBuilder data, String key, String value) {
        if (value != null && !value.isBlank()) {
            // Spaces inside a value become underscores so that token, which splits on spaces,
            // reads the value back whole.
            data.append(' ').append(key).append('=').append(value.replace(' ', '_'));
        }
    }

    /**
     * Returns the rest of the first token that starts with "key=", so "data=facing=north" yields
     * "facing=north" for "data" and never matches "type". Returns "" for null data or a missing
     * key.
     */
    private static String token(String data, String key) {
        if (data != null) {
            for (String token : data.split(" ")) {
                if (token.startsWith(key + "=")) {
                    return token.substring(key.length() + 1);
                }
            }
        }
        return "";
    }
}
