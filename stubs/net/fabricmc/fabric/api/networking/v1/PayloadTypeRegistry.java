// Stand-in for Fabric API: a plain replacement so the mod can compile and run here; not the real library.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Payload types known for one direction of the play phase, keyed by the type's id. Registering
 * the same Type object again is a no-op; a different Type with a taken id is refused.
 */
public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
    private static final PayloadTypeRegistry<FriendlyByteBuf> SERVERBOUND_PLAY = new PayloadTypeRegistry<>("serverbound play");
    private static final PayloadTypeRegistry<FriendlyByteBuf> CLIENTBOUND_PLAY = new PayloadTypeRegistry<>("clientbound play");

    private final String name;
    private final Map<String, CustomPacketPayload.TypeAndCodec<? super B, ? extends CustomPacketPayload>> types = new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String name) {
        this.name = name;
    }

    /** Payloads sent by clients to the server. */
    public static PayloadTypeRegistry<FriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND_PLAY;
    }

    /** Payloads sent by the server to clients. */
    public static PayloadTypeRegistry<FriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    public <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super B, T> register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        String key = type.id().toString();
        CustomPacketPayload.TypeAndCodec<? super B, ? extends CustomPacketPayload> existing = types.get(key);
        if (existing != null && existing.type() != type) {
            throw new IllegalArgumentException("Payload type " + key + " is already registered for " + name);
        }
        CustomPacketPayload.TypeAndCodec<? super B, T> entry = new CustomPacketPayload.TypeAndCodec<>(type, codec);
        types.put(key, entry);
        return entry;
    }

    /** The registered type and codec for an id, or null. */
    public CustomPacketPayload.TypeAndCodec<? super B, ? extends CustomPacketPayload> get(Identifier id) {
        return id == null ? null : types.get(id.toString());
    }

    /** Encodes a payload of a registered type with its codec (the host reads sent payloads this way). */
    @SuppressWarnings("unchecked")
    public byte[] encode(CustomPacketPayload payload, B buffer) {
        CustomPacketPayload.TypeAndCodec<? super B, ? extends CustomPacketPayload> entry = get(payload.type().id());
        if (entry == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered for " + name);
        }
        ((StreamCodec<B, CustomPacketPayload>) entry.codec()).encode(buffer, payload);
        return buffer.toByteArray();
    }

    /** Decodes a payload body for a registered id. */
    public CustomPacketPayload decode(Identifier id, B buffer) {
        CustomPacketPayload.TypeAndCodec<? super B, ? extends CustomPacketPayload> entry = get(id);
        if (entry == null) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered for " + name);
        }
        return entry.codec().decode(buffer);
    }
}
