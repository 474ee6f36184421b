/*
 * Checks inspection and lookup in two ways: through the example host run as its own process,
 * reading the printed chat lines, and on a server started in this JVM, calling the lookup API and
 * the container bounds directly. The between helper cuts the output to the text after one marker
 * and before the next one, so each assertion sees a single command's result.
 */
package net.coreprotect.lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.coreprotect.TestHost;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.inspect.ContainerLookupSupport;
import net.coreprotect.platform.PlatformLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Inspect clicks, lookups with their parameters and pages, and the data channel, in the example host. */
class InspectAndLookupTest {

    @TempDir
    Path folder;

    @Test
    void inspectsLooksUpPagesAndSendsRows() throws Exception {
        // Position 1 64 1 gets three rows (stone placed, stone broken, dirt placed), while the
        // planks at 2 64 1 must not show when that block is inspected.
        String output = TestHost.run(folder, "join Alice op", "place stone 1 64 1", "break 1 64 1", "place dirt 1 64 1",
            "place oak_planks 2 64 1", "place chest 5 64 5", "use 5 64 5", "put diamond 3", "take diamond 1",
            "/co inspect", "hit 1 64 1", "use 5 64 5", "/co i",
            "/co lookup u:Alice t:1h r:20 a:block", "/co lookup u:Alice a:-block", "/co l 2",
            "/co lookup i:nosuchthing", "/co lookup i:stone,zombie", "/co lookup u:Alice i:armor_stand", "handshake",
            "/co lookup u:Alice a:container");

        String inspect = between(output, "(dirt x1/y64/z1)", "[Alice] CoreProtect - Inspector disabled.");
        // Newest first: dirt placed, stone broken, stone placed; \d+s ago accepts any age in
        // seconds.
        assertTrue(inspect.matches("(?s)\\n\\[Alice] \\d+s ago - Alice placed dirt\\.\\n\\[Alice] \\d+s ago - Alice broke stone\\.\\n"
            + "\\[Alice] \\d+s ago - Alice placed stone\\.\\n.*"), inspect);
        assertFalse(inspect.contains("oak_planks"), inspect);
        assertTrue(inspect.contains("Alice added x3 diamond.") && inspect.contains("Alice removed x1 diamond."), inspect);

        assertTrue(output.contains("Alice placed oak_planks. (x2/y64/z1)"), output);
        // Searching after the first planks line skips the first lookup's output; the slice from
        // the next results header to the page 2 message must hold one stone break and no
        // placements.
        String breaks = between(output.substring(output.indexOf("placed oak_planks")), "Lookup Results", "No results on page 2");
        // split with limit -1 keeps trailing empty parts, so the part count minus one is the exact
        // number of matches.
        assertEquals(1, breaks.split("Alice broke stone", -1).length - 1, breaks);
        assertFalse(breaks.contains("placed"), breaks);
        assertTrue(output.contains("CoreProtect - \"nosuchthing\" is not a valid block or entity name."), output);
        // armor_stand is an item and an entity: alone it mixes nothing.
        assertEquals(1, output.split("You can't include blocks and entities in the same lookup.", -1).length - 1, output);
        // One data payload a row shown: marker 1, then the time, actor "Alice" and action "container_remove".
        assertTrue(output.matches("(?s).*\\[Alice] payload coreprotect:data [0-9a-f]{4}00000001[0-9a-f]{16}0005416c696365"
            + "0010636f6e7461696e65725f72656d6f7665.*"), output);
    }

    @Test
    void apiLookupAndDoubleChestBoundsOnTheRunningServer() throws Exception {
        MinecraftServer server = TestHost.startMod(folder);
        long now = System.currentTimeMillis();
        // Entries go through the runtime's write queue, which is why the test waits for two rows
        // before looking them up.
        TestHost.runtime().log(new LogEntry(now, "Alice", "block_place", "minecraft:overworld", 1, 64, 1, "type=minecraft:stone"));
        TestHost.runtime().log(new LogEntry(now, "Bob", "block_break", "minecraft:overworld", 40, 64, 40, "type=minecraft:dirt"));
        TestHost.awaitRows(folder, "SELECT id FROM co_log", 2);

        // Within 3600 seconds and radius 5 of 0 64 0, Alice's row at 1 64 1 is inside while Bob's
        // at 40 64 40 is not, so one row results.
        List<String[]> rows = LookupApiSupport.performLookup(TestHost.runtime(), 3600, null, null, null, null, null, 5,
            new PlatformLocation("minecraft:overworld", 0, 64, 0));
        assertEquals(1, rows.size());
        String[] row = rows.get(0);
        // Indices 1 to 4 hold the actor and x, y, z.
        assertEquals(List.of("Alice", "1", "64", "1", "1"), List.of(row[1], row[2], row[3], row[4], row[7]));
        // A global lookup needs a radius.
        assertNull(LookupApiSupport.performLookup(TestHost.runtime(), 0, null, null, null, null, null, 0, null));

        // Two double chests side by side, facing north: halves at x 0 and 1, then x 2 and 3. A
        // container lookup on a half spans that half and its own partner.
        for (int x = 0; x < 4; x++) {
            // Even x gets LEFT and odd x gets RIGHT, which pairs x 0 with 1 and x 2 with 3.
            server.overworld().setBlock(new BlockPos(x, 64, 0), Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.TYPE, x % 2 == 0 ? ChestType.LEFT : ChestType.RIGHT), Block.UPDATE_ALL);
        }
        // Querying the half at x 1 must give bounds 0 to 1, leaving out the neighbouring chest
        // that starts at x 2.
        ContainerLookupSupport.QueryBounds bounds = ContainerLookupSupport.containerQueryBounds("minecraft:overworld", 1, 64, 0);
        assertEquals(List.of(0, 1), List.of(bounds.minX(), bounds.maxX()));
        assertEquals(0, ContainerLookupSupport.centerContainerPosition("minecraft:overworld", 1, 64, 0).x());
    }

    private static String between(String text, String from, String to) {
        int start = text.indexOf(from);
        // The end marker is searched from start on, so a match earlier in the text is ignored; the
        // assertion then fails if either marker is missing.
        int end = text.indexOf(to, start);
        assertTrue(start >= 0 && end > start, text);
        return text.substring(start + from.length(), end);
    }
}
