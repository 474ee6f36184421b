/*
 * Connects the CoreProtect handshake channel to Fabric's server networking. Each incoming
 * handshake payload is passed, with its sending player, to PluginChannelHandshake, and each
 * disconnect clears that player's handshake state.
 */
package net.coreprotect.network;

import net.coreprotect.fabric.adapter.FabricAdapters;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/** Fabric networking registration and packet receivers. */
public final class CoreProtectNetworking {

    private CoreProtectNetworking() {}

    /** Registers CoreProtect network payload receivers on the current server side. */
    public static void register() {
        // Called before the receiver is registered, because Fabric rejects a receiver for a
        // payload type it does not know.
        FabricAdapters.get().registerPayloadTypes();

        ServerPlayNetworking.registerGlobalReceiver(
                CoreProtectPayloads.HandshakeRequestPayload.TYPE,
                (payload, context) -> PluginChannelHandshake.handle(context.player(), payload.data()));

        // A player who reconnects must handshake again.
        ServerPlayConnectionEvents.DISCONNECT
                .register((handler, server) -> PluginChannelHandshake.disconnect(handler.player));
    }
}
