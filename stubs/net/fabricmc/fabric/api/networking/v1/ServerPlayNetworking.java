// Stand-in for Fabric API: a plain replacement so the mod can compile and run here; not the real library.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Server-side play payloads. send() puts a ClientboundCustomPayloadPacket on the player's
 * connection (read it back with connection.sentPackets()/sentPayloads()); receive() is how a host
 * delivers a payload from a client to the registered receiver.
 */
public final class ServerPlayNetworking {
    private static final Map<String, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    /** Returns false (and keeps the old one) if a receiver is already registered for the id. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id().toString(), handler) == null;
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        ServerGamePacketListenerImpl connection = player.connection;
        if (connection == null) {
            throw new IllegalStateException("Player is not connected");
        }
        connection.send(new ClientboundCustomPayloadPacket(payload));
    }

    /**
     * Host side: delivers a payload sent by the player's client. Returns false when no receiver is
     * registered for its type.
     */
    @SuppressWarnings("unchecked")
    public static boolean receive(ServerPlayer player, CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id().toString());
        if (handler == null) {
            return false;
        }
        ServerGamePacketListenerImpl connection = player.connection;
        MinecraftServer server = connection == null ? null : connection.getServer();
        PacketSender responder = response -> send(player, response);
        handler.receive(payload, new Context(server, player, responder));
        return true;
    }

    /** Host side: decodes a raw body with the serverbound codec registered for id, then receive(). */
    public static boolean receive(ServerPlayer player, Identifier id, byte[] body) {
        CustomPacketPayload payload = PayloadTypeRegistry.serverboundPlay().decode(id, new FriendlyByteBuf(body));
        return receive(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** What a receiver gets with a payload. */
    public record Context(MinecraftServer server, ServerPlayer player, PacketSender responseSender) {
    }
}
