/*
 * Tracks which players have completed a CoreProtect handshake, using a shared set of player UUIDs.
 * handle checks the sender's permission and decodes the client's mod version, mod id and protocol
 * number. When the protocol matches, it adds the player to the set and replies with a one-byte
 * acknowledgement. isPluginChannelPlayer reports true only between a successful handle and the
 * player's disconnect, which removes the UUID.
 */
package net.coreprotect.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.coreprotect.CoreProtect;
import net.coreprotect.fabric.McBridge;
import net.coreprotect.language.Phrase;
import net.coreprotect.platform.FabricPlatformSender;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.ErrorReporter;
import net.coreprotect.util.GameProfiles;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

/**
 * Fabric handshake processing for CoreProtect private networking.
 */
public final class PluginChannelHandshake {

    /**
     * A client must send exactly this number. Any other value is logged and refused.
     */
    private static final int NETWORKING_PROTOCOL_VERSION = 1;
    private static final String PERMISSION = "coreprotect.networking";
    /**
     * This set is all of the handshake state. It is a concurrent key set, so lookups and updates
     * need no extra locking. A repeated handshake re-adds the UUID with no effect.
     */
    private static final Set<UUID> CONNECTED_PLAYERS = ConcurrentHashMap.newKeySet();

    private PluginChannelHandshake() {}

    /** Returns true when a runtime Fabric sender has CoreProtect plugin channel support enabled. */
    public static boolean isPluginChannelPlayer(PlatformSender sender) {
        // Only Fabric senders backed by a player can qualify. Every other sender type, and a
        // Fabric sender with no player, gives false.
        if (sender instanceof FabricPlatformSender fabricSender) {
            ServerPlayer player = fabricSender.player();
            return player != null && CONNECTED_PLAYERS.contains(player.getUUID());
        }

        return false;
    }

    /** Returns true when a runtime Fabric player has CoreProtect plugin channel support enabled. */
    public static boolean isPluginChannelPlayer(ServerPlayer player) {
        return player != null && CONNECTED_PLAYERS.contains(player.getUUID());
    }

    /** Removes handshake state for a disconnecting player. */
    public static void disconnect(ServerPlayer player) {
        if (player != null) {
            CONNECTED_PLAYERS.remove(player.getUUID());
        }
    }

    /** Handles an incoming CoreProtect handshake payload. */
    public static void handle(ServerPlayer player, byte[] bytes) {
        // Requests without the permission are dropped with no log entry and no reply, so the
        // client never learns it was refused.
        if (player == null || bytes == null || !hasNetworkingPermission(player)) {
            return;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream in = new DataInputStream(bais);
        try {
            // Fields are read in this order: two modified-UTF-8 strings, each prefixed by a
            // two-byte length, then a four-byte int. The order must match the client's writer.
            // Truncated input throws EOFException, which the catch below handles.
            String modVersion = in.readUTF();
            String modId = in.readUTF();
            int protocolVersion = in.readInt();
            if (networkDebugEnabled()) {
                CoreProtect.LOGGER.info("Handshake bytes: {}", bytes.length);
                CoreProtect.LOGGER.info("Handshake modVersion={} modId={} protocol={}", modVersion, modId, protocolVersion);
            }

            String playerName = GameProfiles.name(player.getGameProfile());
            // On a mismatch the player is not added and no reply is sent. Only the log line shows
            // the outcome.
            if (protocolVersion != NETWORKING_PROTOCOL_VERSION) {
                CoreProtect.LOGGER.info(Phrase.build(Phrase.NETWORK_CONNECTION, playerName == null ? "unknown" : playerName, modId, modVersion, "{2}"));
                return;
            }

            // The player is added before the reply goes out, so the server already counts the
            // player as connected when the client receives it. If sending then fails, the catch
            // runs but the UUID stays in the set.
            CONNECTED_PLAYERS.add(player.getUUID());
            CoreProtect.LOGGER.info(Phrase.build(Phrase.NETWORK_CONNECTION, playerName == null ? "unknown" : playerName, modId, modVersion, "{1}"));
            ServerPlayNetworking.send(player, new CoreProtectPayloads.HandshakeResponsePayload(registeredResponse()));
        }
        catch (Exception e) {
            ErrorReporter.report(e, false);
            CoreProtect.LOGGER.error("Failed to process CoreProtect handshake", e);
        }
    }

    /**
     * Yields a single byte with value 1, because writeBoolean(true) writes 0x01.
     */
    private static byte[] registeredResponse() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        out.writeBoolean(true);
        return baos.toByteArray();
    }

    private static boolean hasNetworkingPermission(ServerPlayer player) {
        // The player's command source is wrapped so the usual platform permission check applies.
        return new FabricPlatformSender(McBridge.commandSource(player)).hasPermission(PERMISSION);
    }

    private static boolean networkDebugEnabled() {
        // Returns false until the plugin instance, its runtime and its config all exist, so the
        // debug logs stay off during startup.
        CoreProtect plugin = CoreProtect.getInstance();
        CoreProtectRuntime runtime = plugin == null ? null : plugin.runtime();
        return runtime != null && runtime.config() != null && runtime.config().networkDebugEnabled();
    }
}
