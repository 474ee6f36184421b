// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit.world.block;

import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/** An immutable block type plus property values (names and values as strings). */
public final class BlockState implements BlockStateHolder<BlockState> {
    private final BlockType type;
    private final SortedMap<String, String> states;

    public BlockState(BlockType type, Map<String, String> states) {
        this.type = type;
        this.states = Collections.unmodifiableSortedMap(new TreeMap<>(states));
    }

    @Override
    public BlockType getBlockType() {
        return type;
    }

    /** Property name to value, sorted by name. */
    public Map<String, String> getStates() {
        return states;
    }

    @Override
    public String getAsString() {
        if (states.isEmpty()) {
            return type.id();
        }
        StringBuilder builder = new StringBuilder(type.id()).append('[');
        states.forEach((key, value) -> builder.append(key).append('=').append(value).append(','));
        builder.setCharAt(builder.length() - 1, ']');
        return builder.toString();
    }

    @Override
    public BlockState toImmutableState() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.type.equals(type) && state.states.equals(states);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + states.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
