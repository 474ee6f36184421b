// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.core.component;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;

/**
 * Changes to an item's components: per kind either a new value (Optional with value) or a removal (empty Optional).
 * Equal when the changes are equal. JSON form (CODEC): {"minecraft:damage": 3, "!minecraft:custom_name": {}}.
 */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    /** Encodes to / parses from the JSON form, converted to or from whatever form the ops use. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch input) {
            try {
                return DataResult.success(JsonOps.INSTANCE.convertTo(ops, input.toJson()));
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Cannot encode " + input + ": " + e.getMessage());
            }
        }

        @Override
        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            try {
                return DataResult.success(fromJson(ops.convertTo(JsonOps.INSTANCE, input)));
            } catch (RuntimeException e) {
                return DataResult.error(e::getMessage);
            }
        }
    };

    private final Map<DataComponentType<?>, Optional<?>> changes;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
        this.changes = changes;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The change for that kind: null when untouched, an empty Optional when removed. */
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) changes.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return Collections.unmodifiableMap(changes).entrySet();
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }

    /** The JSON form: id -> value, "!id" -> {} for removals. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : changes.entrySet()) {
            DataComponentType type = e.getKey();
            if (e.getValue().isPresent()) {
                json.add(type.id().toString(), type.encode(e.getValue().get()));
            } else {
                json.add("!" + type.id(), new JsonObject());
            }
        }
        return json;
    }

    /** Reads the JSON form; throws IllegalArgumentException for unknown kinds or bad values. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static DataComponentPatch fromJson(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            throw new IllegalArgumentException("Not a component patch: " + element);
        }
        Builder builder = builder();
        for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
            boolean removal = e.getKey().startsWith("!");
            Identifier id = Identifier.tryParse(removal ? e.getKey().substring(1) : e.getKey());
            DataComponentType type = id == null ? null : DataComponents.byId(id);
            if (type == null) {
                throw new IllegalArgumentException("Unknown component: " + e.getKey());
            }
            if (removal) {
                builder.remove(type);
            } else {
                try {
                    builder.set(type, type.decode(e.getValue()));
                } catch (RuntimeException ex) {
                    throw new IllegalArgumentException("Bad value for " + id + ": " + e.getValue(), ex);
                }
            }
        }
        return builder.build();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch p && p.changes.equals(changes);
    }

    @Override
    public int hashCode() {
        return changes.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : changes.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            if (e.getValue().isPresent()) {
                sb.append(e.getKey()).append("=>").append(e.getValue().get());
            } else {
                sb.append('!').append(e.getKey());
            }
        }
        return sb.append('}').toString();
    }

    /** Collects changes; later calls for the same kind win. */
    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();

        private Builder() {
        }

        public <T> Builder set(DataComponentType<T> type, T value) {
            changes.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            changes.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return changes.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(changes));
        }
    }
}
