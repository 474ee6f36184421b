package net.coreprotect.worldedit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.coreprotect.TestHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A WorldEdit fill is logged with what it replaced, and a lookup limited to the player's selection finds it. */
class WorldEditTest {

    @TempDir
    Path folder;

    @Test
    void logsEditsAndLimitsLookupsToTheSelection() throws Exception {
        String output = TestHost.run(folder, "join Alice op", "place dirt 5 64 5", "place chest 6 64 6", "use 6 64 6",
            "put cobblestone 5", "we-select 6 64 6 6 64 6", "we-set stone", "we-select 0 64 0 2 64 2", "we-set stone",
            "/co lookup u:Alice r:#we a:+block", "/co l 2", "join Bob op", "/co lookup r:#we");
        assertTrue(output.contains("[host] 9 blocks changed"), output);
        assertEquals(9, TestHost.rows(folder, "SELECT id FROM co_log WHERE actor = 'Alice' AND action = 'block_place'"
            + " AND type = 'minecraft:stone' AND y = 64 AND x BETWEEN 0 AND 2 AND z BETWEEN 0 AND 2").size());
        assertEquals(9, output.split("Alice placed stone", -1).length - 1, output);
        assertTrue(!output.contains("placed dirt"), output);
        assertTrue(output.contains("[Bob] CoreProtect - You have no WorldEdit selection in this world."), output);
        // The chest that the edit replaced holds the cobblestone, not the stone put in its place.
        assertEquals(List.of("Alice|amount=5 container=minecraft:chest"), TestHost.rows(folder,
            "SELECT actor, substr(data, 1, 34) FROM co_log WHERE action = 'container_remove' AND x = 6"));
    }
}
