package net.coreprotect.database;

import java.nio.file.Path;

import org.jdbi.v3.core.Jdbi;

/**
 * The SQLite database in the mod's config folder. Its tables are made on open under the
 * configured prefix: one log table whose rows hold what a lookup returns, and the id maps for
 * worlds, materials and block data.
 */
public final class CoreProtectDatabase {

    private final Jdbi jdbi;

    private CoreProtectDatabase(Jdbi jdbi) {
        this.jdbi = jdbi;
    }

    public static CoreProtectDatabase open(Path file, String prefix) {
        Jdbi jdbi = Jdbi.create("jdbc:sqlite:" + file.toAbsolutePath());
        jdbi.useHandle(handle -> {
            handle.execute("CREATE TABLE IF NOT EXISTS " + prefix + "log (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "time INTEGER NOT NULL, actor TEXT NOT NULL, action TEXT NOT NULL, world TEXT NOT NULL, x INTEGER, y INTEGER, "
                + "z INTEGER, type TEXT, data TEXT, rolled_back INTEGER NOT NULL DEFAULT 0)");
            handle.execute("CREATE INDEX IF NOT EXISTS " + prefix + "log_location ON " + prefix + "log (world, x, z, y)");
            handle.execute("CREATE INDEX IF NOT EXISTS " + prefix + "log_actor ON " + prefix + "log (actor, time)");
            handle.execute("CREATE TABLE IF NOT EXISTS " + prefix + "world (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)");
            handle.execute("CREATE TABLE IF NOT EXISTS " + prefix + "material (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)");
            handle.execute("CREATE TABLE IF NOT EXISTS " + prefix + "blockdata (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL UNIQUE)");
        });
        return new CoreProtectDatabase(jdbi);
    }

    public Jdbi jdbi() {
        return jdbi;
    }
}
