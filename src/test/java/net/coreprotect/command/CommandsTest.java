package net.coreprotect.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.coreprotect.TestHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /co routing, help, permissions, completion and teleport, typed into the example host. */
class CommandsTest {

    @TempDir
    Path folder;

    @Test
    void routesHelpTeleportCompletionAndPermissions() throws Exception {
        String output = TestHost.run(folder, "join Alice op", "/co", "/co nothing",
            "/co tp 10 70 -20", "where", "/co tp 3 20 3", "where", "/co tp nether 5 80 5", "where",
            "/co tp atlantis 1 2 3", "/co tp 1", "console /co tp 1 2 3", "suggest /co t",
            "join Bob", "/core", "/coreprotect teleport 1 64 1", "suggest /co ");
        assertTrue(output.contains("[Alice] ----- CoreProtect Help -----\n[Alice] /co help - "), output);
        assertTrue(output.contains("[Alice] /co teleport - "), output);
        assertTrue(output.contains("[Alice] CoreProtect - Unknown command \"nothing\". Use \"/co help\" for help."), output);
        assertTrue(output.contains("Alice is in minecraft:overworld at 10 70 -20"), output);
        // Inside the ground the player is put on the first free spot above it.
        assertTrue(output.contains("Alice is in minecraft:overworld at 3 64 3"), output);
        assertTrue(output.contains("Alice is in minecraft:the_nether at 5 80 5"), output);
        assertTrue(output.contains("[Alice] CoreProtect - World \"atlantis\" not found."), output);
        assertTrue(output.contains("[Alice] CoreProtect - Missing parameters."), output);
        assertTrue(output.contains("[Server] CoreProtect - Only players can teleport."), output);
        assertTrue(output.contains("[host] suggestions: teleport tp\n"), output);
        // A player without the permission does not see the command at all, as the game treats it.
        assertTrue(output.contains("[Bob] Unknown command at position 0: <--[HERE]\n[Bob] Unknown command"), output);
        assertTrue(output.contains("[host] suggestions: \n"), output);
    }
}
