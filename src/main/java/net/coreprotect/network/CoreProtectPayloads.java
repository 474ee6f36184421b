/*
 * Declares the two CoreProtect channel ids and one payload record for each direction and purpose.
 * All three records wrap a single byte array and share one wire format, so the channel id is the
 * only difference between them. Fabric uses each record's TYPE to match packets to handlers and
 * its CODEC to convert between the record and the packet buffer.
 */
package net.coreprotect.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Fabric custom payload identifiers and payload records. */
public final class CoreProtectPayloads {

    /**
     * Shared by the request and response records, so the handshake goes both ways on this one id.
     */
    public static final Identifier HANDSHAKE_CHANNEL = Identifier.fromNamespaceAndPath("coreprotect", "handshake");
    /**
     * Only DataPayload uses this id.
     */
    public static final Identifier DATA_CHANNEL = Identifier.fromNamespaceAndPath("coreprotect", "data");

    private CoreProtectPayloads() {}

    /** Incoming handshake payload sent by CoreProtect clients. */
    public record HandshakeRequestPayload(byte[] data) implements CustomPacketPayload {

        /**
         * The receiver in CoreProtectNetworking is keyed on this value, so decoded requests on the
         * handshake channel reach PluginChannelHandshake.handle.
         */
        public static final CustomPacketPayload.Type<HandshakeRequestPayload> TYPE = new CustomPacketPayload.Type<>(HANDSHAKE_CHANNEL);
        /**
         * This is a single-field composite: BYTE_ARRAY writes a VarInt length and then the raw
         * bytes. A 3-byte array, for example, goes out as 4 bytes, and decoding reads them back
         * the same way.
         */
        public static final StreamCodec<FriendlyByteBuf, HandshakeRequestPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.BYTE_ARRAY,
                HandshakeRequestPayload::data,
                HandshakeRequestPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Outgoing handshake payload sent by CoreProtect servers. */
    public record HandshakeResponsePayload(byte[] data) implements CustomPacketPayload {

        /**
         * Has the same channel id as HandshakeRequestPayload. The shown code only receives the
         * request type and only sends this one, so each direction has one record.
         */
        public static final CustomPacketPayload.Type<HandshakeResponsePayload> TYPE = new CustomPacketPayload.Type<>(HANDSHAKE_CHANNEL);
        public static final StreamCodec<FriendlyByteBuf, HandshakeResponsePayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.BYTE_ARRAY,
                HandshakeResponsePayload::data,
                HandshakeResponsePayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Payload on the CoreProtect data channel. */
    public record DataPayload(byte[] data) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<DataPayload> TYPE = new CustomPacketPayload.Type<>(DATA_CHANNEL);
        /**
         * Uses the same length-prefixed byte-array format as the handshake records.
         */
        public static final StreamCodec<FriendlyByteBuf, DataPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.BYTE_ARRAY,
                DataPayload::data,
                DataPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
