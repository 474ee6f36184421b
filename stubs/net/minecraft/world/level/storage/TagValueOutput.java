// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.storage;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** Collects saved values into a CompoundTag ({@link #buildResult()}). */
public class TagValueOutput {
    private final ProblemReporter reporter;
    private final CompoundTag tag;

    private TagValueOutput(ProblemReporter reporter, CompoundTag tag) {
        this.reporter = reporter == null ? ProblemReporter.DISCARDING : reporter;
        this.tag = tag;
    }

    public static TagValueOutput createWithContext(ProblemReporter reporter, RegistryAccess registries) {
        return new TagValueOutput(reporter, new CompoundTag());
    }

    public static TagValueOutput createWithoutContext(ProblemReporter reporter) {
        return new TagValueOutput(reporter, new CompoundTag());
    }

    public ProblemReporter problemReporter() {
        return reporter;
    }

    public void putString(String key, String value) {
        if (value != null) {
            tag.putString(key, value);
        }
    }

    public void putBoolean(String key, boolean value) {
        tag.putBoolean(key, value);
    }

    public void putByte(String key, byte value) {
        tag.putByte(key, value);
    }

    public void putShort(String key, short value) {
        tag.putShort(key, value);
    }

    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    public void putLong(String key, long value) {
        tag.putLong(key, value);
    }

    public void putFloat(String key, float value) {
        tag.putFloat(key, value);
    }

    public void putDouble(String key, double value) {
        tag.putDouble(key, value);
    }

    public void put(String key, Tag value) {
        if (value != null) {
            tag.put(key, value);
        }
    }

    /** A nested output written under the key. */
    public TagValueOutput child(String key) {
        CompoundTag nested = new CompoundTag();
        tag.put(key, nested);
        return new TagValueOutput(reporter, nested);
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    public CompoundTag buildResult() {
        return tag;
    }
}
