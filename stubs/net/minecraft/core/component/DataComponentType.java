// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.core.component;

import com.google.gson.JsonElement;
import java.util.function.Function;
import net.minecraft.resources.Identifier;

/**
 * A kind of item component (e.g. minecraft:damage) with its JSON form, used by DataComponentPatch.CODEC.
 * Create through {@link DataComponents#register}.
 */
public final class DataComponentType<T> {
    private final Identifier id;
    private final Function<T, JsonElement> encoder;
    private final Function<JsonElement, T> decoder;

    DataComponentType(Identifier id, Function<T, JsonElement> encoder, Function<JsonElement, T> decoder) {
        this.id = id;
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public Identifier id() {
        return id;
    }

    public JsonElement encode(T value) {
        return encoder.apply(value);
    }

    public T decode(JsonElement json) {
        return decoder.apply(json);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
