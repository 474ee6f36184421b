// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block-state property with a fixed list of possible values. Compared by identity. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    public abstract List<T> getPossibleValues();

    /** The serialized name of a value, e.g. "north", "true", "3". */
    public abstract String getName(T value);

    /** The value used by a block's default state (the first possible value unless overridden). */
    public T defaultValue() {
        return getPossibleValues().get(0);
    }

    public Value<T> value(T value) {
        return new Value<>(this, value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + getPossibleValues() + "}";
    }

    /** One property/value pair of a state. */
    public record Value<T extends Comparable<T>>(Property<T> property, T value) {
        public String valueName() {
            return property == null || value == null ? null : property.getName(value);
        }

        @Override
        public String toString() {
            return property.getName() + "=" + valueName();
        }
    }
}
