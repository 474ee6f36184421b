// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.nbt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/** Writes and reads compounds in the binary named-tag format, gzip-compressed. */
public final class NbtIo {
    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        DataOutputStream data = new DataOutputStream(gzip);
        write(tag, data);
        data.flush();
        // This only finishes the gzip stream and leaves the caller's stream open. The game's
        // writeCompressed closes the stream it writes to, so callers of this stub must close it
        // themselves.
        gzip.finish();
    }

    public static void write(CompoundTag tag, DataOutputStream out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        writePayload(tag, out);
    }

    private static void writePayload(Tag tag, DataOutputStream out) throws IOException {
        switch (tag.getId()) {
            case Tag.TAG_BYTE -> out.writeByte(((NumericTag) tag).value().byteValue());
            case Tag.TAG_SHORT -> out.writeShort(((NumericTag) tag).value().shortValue());
            case Tag.TAG_INT -> out.writeInt(((NumericTag) tag).value().intValue());
            case Tag.TAG_LONG -> out.writeLong(((NumericTag) tag).value().longValue());
            case Tag.TAG_FLOAT -> out.writeFloat(((NumericTag) tag).value().floatValue());
            case Tag.TAG_DOUBLE -> out.writeDouble(((NumericTag) tag).value().doubleValue());
            case Tag.TAG_STRING -> out.writeUTF(((StringTag) tag).value());
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                out.writeByte(list.getElementType());
                out.writeInt(list.size());
                for (Tag item : list) {
                    writePayload(item, out);
                }
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = (CompoundTag) tag;
                for (String key : compound.keySet()) {
                    Tag value = compound.get(key);
                    out.writeByte(value.getId());
                    out.writeUTF(key);
                    writePayload(value, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            default -> throw new IOException("Unknown tag id " + tag.getId());
        }
    }
}
