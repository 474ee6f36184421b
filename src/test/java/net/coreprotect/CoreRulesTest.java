/*
 * Each test gets its own temporary folder, so files written in one never reach another. The last
 * test starts a real runtime and database and reads rows back through TestHost.
 */
package net.coreprotect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.coreprotect.config.Blacklist;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.Consumer;
import net.coreprotect.consumer.ContainerLogEntry;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.fabric.adapter.FabricVersion;
import net.coreprotect.language.Phrase;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.WorldNames;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: phrases, world names, versions, settings, blacklist and the write queue. */
class CoreRulesTest {

    @TempDir
    Path folder;

    @Test
    void phrasesFillArgumentsAndPickChoices() {
        assertEquals("World \"x\" not found.", Phrase.build(Phrase.WORLD_NOT_FOUND, "x"));
        // The final argument is the literal text "{2}" or "{1}"; the expected strings show it does
        // not appear in the result.
        assertEquals("Connection from Alice (mod 1.0) refused.", Phrase.build(Phrase.NETWORK_CONNECTION, "Alice", "mod", "1.0", "{2}"));
        assertEquals("WorldEdit logging enabled.", Phrase.build(Phrase.INTEGRATION_SUCCESS, "WorldEdit", "{1}"));
    }

    @Test
    void worldNamesTurnTypedNamesIntoDimensions() {
        // normalize trims and lowercases first, so "NETHER" meets the "nether" alias.
        for (String typed : List.of("world_nether", "nether", "minecraft:the_nether", "NETHER")) {
            assertEquals("minecraft:the_nether", WorldNames.normalize(typed));
        }
        assertEquals("minecraft:the_end", WorldNames.normalize("the_end"));
        assertEquals("the_nether", WorldNames.commandArgument("minecraft:the_nether"));
        // Only the "minecraft:" prefix is stripped, so another namespace stays.
        assertEquals("mymod:moon", WorldNames.commandArgument("mymod:moon"));
        // normalize turns "atlantis" into "minecraft:atlantis"; display keeps what follows the
        // colon.
        assertEquals("atlantis", WorldNames.display("atlantis"));
        assertEquals("", WorldNames.normalize(" "));
    }

    @Test
    void versionsParseAndCompare() {
        assertEquals(new FabricVersion(1, 21, 4), FabricVersion.parse("1.21.4-rc1"));
        assertEquals(new FabricVersion(26, 1, 0), FabricVersion.parse("26.1"));
        assertEquals(FabricVersion.UNKNOWN, FabricVersion.parse("snapshot"));
        // 26.2 passes 26.1.5 because minor 2 beats 1 whatever the patch; 1.21.10 falls short of
        // 1.21.11 on the patch alone.
        assertTrue(FabricVersion.parse("26.2").atLeast(26, 1, 5));
        assertFalse(FabricVersion.parse("1.21.10").atLeast(1, 21, 11));
    }

    @Test
    void settingsAreWrittenOnceAndAWorldFileOverridesKeys() throws Exception {
        CoreProtectConfig config = CoreProtectConfig.load(folder);
        assertTrue(config.blockBreakEnabled() && !config.logCancelledChat());
        Files.writeString(folder.resolve("config.properties"), "block_break=false\ntable_prefix=my-co_\n");
        Files.writeString(folder.resolve("minecraft_the_nether.properties"), "block_break=true\n");
        config = CoreProtectConfig.load(folder);
        assertFalse(config.blockBreakEnabled());
        assertEquals("myco_", config.tablePrefixEffective());
        // A world file is named after the id with ":" as "_"; the nether's turns block_break back
        // on, while the end, with no file, keeps the global false.
        assertTrue(config.forWorld(folder, "minecraft:the_nether").blockBreakEnabled());
        assertFalse(config.forWorld(folder, "minecraft:the_end").blockBreakEnabled());
    }

    @Test
    void blacklistMatchesUsersObjectsPairsAndCommandWords() throws Exception {
        Files.writeString(folder.resolve("blacklist.txt"), "# comment\nNotch\nminecraft:tnt\nBob@minecraft:stone\n/help\n");
        Blacklist blacklist = Blacklist.load(folder);
        // User matching ignores case: the file says "Notch".
        assertTrue(blacklist.isBlacklisted("notch"));
        assertTrue(blacklist.isBlacklisted("Alice", "minecraft:tnt"));
        // A user@object pair matches only that user with that object, while a bare object matches
        // any user.
        assertTrue(blacklist.isBlacklisted("bob", "minecraft:stone"));
        assertFalse(blacklist.isBlacklisted("Alice", "minecraft:stone"));
        // Commands match by their first word: "/help 2" matches "/help", but "/helpme" does not.
        assertTrue(blacklist.isCommandBlacklisted("/help 2"));
        assertFalse(blacklist.isCommandBlacklisted("/helpme"));
        assertFalse(blacklist.isUserBlacklisted("# comment"));
    }

    @Test
    void queueHoldsWritesWhilePausedAndShutdownWritesTheRest() throws Exception {
        Path base = folder.resolve("config").resolve("coreprotect");
        CoreProtectRuntime runtime = new CoreProtectRuntime(base);
        runtime.start();
        // setPaused is static, so finally undoes it to keep the pause out of other tests.
        Consumer.setPaused(true);
        try {
            runtime.log(new LogEntry(1L, "Alice", "chat", "minecraft:overworld", 0, 64, 0, "hi"));
            runtime.logContainer(new ContainerLogEntry(2L, "Alice", "add", "minecraft:overworld", 6, 64, 6,
                "minecraft:chest", "minecraft:cobblestone", null, 5, 0, "source=menu"));
            // The wait would let an unpaused queue write; an empty co_log shows both entries still
            // waiting.
            Thread.sleep(400);
            assertEquals(List.of(), TestHost.rows(folder, "SELECT id FROM co_log"));
            // Shutdown runs while still paused, so the rows checked after finally show that it
            // writes queued entries regardless.
            runtime.shutdown();
        } finally {
            Consumer.setPaused(false);
        }
        // The container entry is stored as "container_add" with the item as type and the rest
        // folded into data; the chat entry has a null type.
        assertEquals(List.of("chat|null|hi", "container_add|minecraft:cobblestone|amount=5 container=minecraft:chest slot=0 context=source=menu"),
            TestHost.rows(folder, "SELECT action, type, data FROM co_log ORDER BY id"));
    }
}
