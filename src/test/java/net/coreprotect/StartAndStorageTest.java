/*
 * Runs the example host twice in one temporary folder and checks the printed output, the settings
 * files and the SQLite rows read back with TestHost.rows. The first run must leave exactly three
 * non-username rows in id order: login, chat, then logout, all at the join position. The second
 * run against the same folder must add rows without replacing the old ones.
 */
package net.coreprotect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start in the example host, and what the storage keeps of a session across two runs. */
class StartAndStorageTest {

    @TempDir
    Path folder;

    @Test
    void startsWritesSettingsAndStoresSessionsAcrossRuns() throws Exception {
        String output = TestHost.run(folder, "join Alice op", "where", "chat hello there", "quit");
        assertTrue(output.contains("Alice is in minecraft:overworld at 0 64 0"), output);
        assertTrue(output.contains("[host] server stopped"), output);
        assertTrue(Files.isRegularFile(folder.resolve("config/coreprotect/config.properties")));
        assertTrue(Files.isRegularFile(folder.resolve("config/coreprotect/blacklist.txt")));

        // Leaving out the username action keeps the count to session and chat rows; the username
        // rows are checked on their own below.
        String query = "SELECT actor, action, world, x, y, z, data FROM co_log WHERE action != 'username' ORDER BY id";
        List<String> rows = TestHost.rows(folder, query);
        assertEquals(3, rows.size(), rows.toString());
        // The login row's data goes on past "uuid=", so only its start is compared.
        assertTrue(rows.get(0).startsWith("Alice|session_login|minecraft:overworld|0|64|0|session_action=login uuid="), rows.get(0));
        assertEquals("Alice|chat|minecraft:overworld|0|64|0|hello there", rows.get(1));
        assertTrue(rows.get(2).startsWith("Alice|session_logout|minecraft:overworld|0|64|0|"), rows.get(2));
        assertEquals(List.of("Alice|uuid="), TestHost.rows(folder, "SELECT actor, substr(data, 1, 5) FROM co_log WHERE action = 'username'"));

        // A second run adds rows and keeps the old ones; the known name is not stored again.
        TestHost.run(folder, "join Alice", "chat again");
        // The expected 6 is the first run's 3 rows plus 3 rows from the second run.
        assertEquals(6, TestHost.rows(folder, query).size());
        assertEquals(1, TestHost.rows(folder, "SELECT id FROM co_log WHERE action = 'username'").size());
    }
}
