// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** The players online. placeNewPlayer/remove fire the Fabric JOIN/DISCONNECT events. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Connects a player: gives it a new connection (player.connection), lists it, then fires
     * ServerPlayConnectionEvents.JOIN. Returns the connection.
     */
    public ServerGamePacketListenerImpl placeNewPlayer(ServerPlayer player) {
        ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(server, player);
        player.connection = connection;
        synchronized (players) {
            players.add(player);
        }
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, payload -> ServerPlayNetworking.send(player, payload), server);
        return connection;
    }

    /** Fires ServerPlayConnectionEvents.DISCONNECT, then unlists the player. */
    public void remove(ServerPlayer player) {
        ServerGamePacketListenerImpl connection = player.connection;
        if (connection != null) {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, server);
        }
        synchronized (players) {
            players.remove(player);
        }
    }

    /** A snapshot of the online players. */
    public List<ServerPlayer> getPlayers() {
        synchronized (players) {
            return new ArrayList<>(players);
        }
    }

    /** Matches the profile name ignoring case. */
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : getPlayers()) {
            if (player.getGameProfile().name().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }
}
