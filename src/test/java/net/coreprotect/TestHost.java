package net.coreprotect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.coreprotect.services.CoreProtectRuntime;
import net.minecraft.core.BlockPos;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import com.mojang.authlib.GameProfile;

/**
 * Test helpers: the example host run as its own process on typed lines, the mod started in this
 * process on a stand-in server, and the stored rows read back with SQL.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Runs the example host in folder on the lines and returns what it printed; it must exit 0. */
    public static String run(Path folder, String... lines) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "ExampleHost", folder.toString())
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start();
        process.getOutputStream().write((String.join("\n", lines) + "\nstop\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    /** The rows of a query, with its values bound in order, on the database in folder, each row's columns joined by "|". */
    public static List<String> rows(Path folder, String sql, Object... values) throws SQLException {
        Path database = folder.resolve("config").resolve("coreprotect").resolve("database.db");
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + database);
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            ResultSet result = statement.executeQuery();
            List<String> rows = new ArrayList<>();
            int columns = result.getMetaData().getColumnCount();
            while (result.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= columns; i++) {
                    row.append(i > 1 ? "|" : "").append(result.getString(i));
                }
                rows.add(row.toString());
            }
            return rows;
        }
    }

    /** The mod started in this process, as the loader and server start it, on a flat overworld. */
    public static MinecraftServer startMod(Path folder) {
        FabricLoader.getInstance().setConfigDir(folder.resolve("config"));
        FabricLoader.getInstance().addMod("coreprotect", "CoreProtect", "1.0.0");
        new CoreProtect().onInitialize();
        MinecraftServer server = new MinecraftServer();
        ServerLevel overworld = new ServerLevel(server, Level.OVERWORLD);
        overworld.setFlatGround(63, Blocks.STONE.defaultBlockState());
        server.addLevel(overworld);
        server.start();
        return server;
    }

    public static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), name));
        player.setPos(0.5, 64, 0.5);
        server.overworld().addFreshEntity(player);
        return player;
    }

    /** Waits until the write queue has stored the rows that the query counts, then returns them. */
    public static List<String> awaitRows(Path folder, String sql, int count, Object... values) throws Exception {
        List<String> rows = rows(folder, sql, values);
        for (int tries = 0; rows.size() < count && tries < 50; tries++) {
            Thread.sleep(50);
            rows = rows(folder, sql, values);
        }
        return rows;
    }

    /** actor|action|x|y|z|type of the rows with the action at the position, oldest first. */
    public static List<String> rowsAt(Path folder, BlockPos pos, String action, int count) throws Exception {
        return awaitRows(folder, "SELECT actor, action, x, y, z, type FROM co_log WHERE action = ? AND x = ? AND y = ? AND z = ?"
            + " ORDER BY id", count, action, pos.getX(), pos.getY(), pos.getZ());
    }

    public static String row(String actor, String action, BlockPos pos, String type) {
        return actor + "|" + action + "|" + pos.getX() + "|" + pos.getY() + "|" + pos.getZ() + "|" + type;
    }

    public static CoreProtectRuntime runtime() {
        return CoreProtect.getInstance().runtime();
    }
}
