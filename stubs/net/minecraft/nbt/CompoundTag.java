// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * A map from names to tags (insertion order kept). Typed getters return Optional and are empty when the key is
 * missing or holds another kind; numbers convert between kinds, and booleans are numbers (non-zero is true).
 */
public class CompoundTag implements Tag {
    /**
     * Kept in insertion order here, so keySet, toString and NbtIo output all follow the order of
     * the puts. The game's CompoundTag keeps its entries in a hash map, so code that passes here
     * must not rely on key order.
     */
    private final Map<String, Tag> values = new LinkedHashMap<>();

    public Tag put(String key, Tag value) {
        return values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, StringTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        values.put(key, NumericTag.ofInt(value));
    }

    public void putFloat(String key, float value) {
        values.put(key, NumericTag.ofFloat(value));
    }

    public void putDouble(String key, double value) {
        values.put(key, NumericTag.ofDouble(value));
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, NumericTag.ofByte((byte) (value ? 1 : 0)));
    }

    public Tag get(String key) {
        return values.get(key);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Tag remove(String key) {
        return values.remove(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    private Optional<Number> number(String key) {
        Tag tag = values.get(key);
        return tag == null ? Optional.empty() : tag.asNumber();
    }

    public Optional<String> getString(String key) {
        Tag tag = values.get(key);
        return tag == null ? Optional.empty() : tag.asString();
    }

    public Optional<Integer> getInt(String key) {
        return number(key).map(Number::intValue);
    }

    public Optional<Long> getLong(String key) {
        return number(key).map(Number::longValue);
    }

    public Optional<Float> getFloat(String key) {
        return number(key).map(Number::floatValue);
    }

    public Optional<Double> getDouble(String key) {
        return number(key).map(Number::doubleValue);
    }

    public Optional<Boolean> getBoolean(String key) {
        return number(key).map(n -> n.byteValue() != 0);
    }

    public Optional<CompoundTag> getCompound(String key) {
        Tag tag = values.get(key);
        return tag == null ? Optional.empty() : tag.asCompound();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public Optional<CompoundTag> asCompound() {
        return Optional.of(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> e : values.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
