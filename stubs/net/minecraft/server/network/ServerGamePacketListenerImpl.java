// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player's connection. Packets sent to the client are kept (sentPackets()). The handle* methods
 * do what the game does with a packet; the mod's mixins on this class are not applied here, so a
 * host that wants their logging calls the mixin targets' hooks itself.
 */
public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final MinecraftServer server;
    private final List<Packet<?>> sentPackets = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void send(Packet<?> packet) {
        synchronized (sentPackets) {
            sentPackets.add(packet);
        }
    }

    /** Every packet sent to this player's client so far. */
    public List<Packet<?>> sentPackets() {
        synchronized (sentPackets) {
            return List.copyOf(sentPackets);
        }
    }

    /** The payloads of the custom payload packets sent so far. */
    public List<CustomPacketPayload> sentPayloads() {
        List<CustomPacketPayload> payloads = new ArrayList<>();
        for (Packet<?> packet : sentPackets()) {
            if (packet instanceof ClientboundCustomPayloadPacket custom) {
                payloads.add(custom.payload());
            }
        }
        return payloads;
    }

    public void clearSentPackets() {
        synchronized (sentPackets) {
            sentPackets.clear();
        }
    }

    /** Runs the typed command as this player. */
    public void handleChatCommand(ServerboundChatCommandPacket packet) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), packet.command());
    }

    /**
     * Sends "<name> text" to every player and the console, then fires
     * ServerMessageEvents.CHAT_MESSAGE.
     */
    public void broadcastChatMessage(PlayerChatMessage message) {
        Component name = Component.literal(player.getGameProfile().name());
        ChatType.Bound bound = ChatType.bind(ChatType.CHAT, name);
        Component decorated = bound.decorate(message.decoratedContent());
        server.sendSystemMessage(decorated);
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            online.sendSystemMessage(decorated);
        }
        ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(message, player, bound);
    }
}
