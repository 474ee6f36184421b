// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

/** Codecs for plain buffer values. */
public final class ByteBufCodecs {
    /** A VarInt length followed by the bytes. */
    public static final StreamCodec<FriendlyByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of(FriendlyByteBuf::writeByteArray, FriendlyByteBuf::readByteArray);

    private ByteBufCodecs() {
    }
}
