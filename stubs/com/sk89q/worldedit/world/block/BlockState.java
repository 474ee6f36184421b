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

    /** Parses "minecraft:oak_stairs[facing=north,half=bottom]" (the brackets are optional). */
    public static BlockState parse(String text) {
        int open = text.indexOf('[');
        if (open < 0) {
            return new BlockState(new BlockType(text.trim()), Map.of());
        }
        Map<String, String> states = new TreeMap<>();
        String inner = text.substring(open + 1, text.endsWith("]") ? text.length() - 1 : text.length());
        for (String token : inner.split(",")) {
            int equals = token.indexOf('=');
            if (equals > 0) {
                states.put(token.substring(0, equals).trim(), token.substring(equals + 1).trim());
            }
        }
        return new BlockState(new BlockType(text.substring(0, open).trim()), states);
    }

    @Override
    public BlockType getBlockType() {
        return type;
    }

    /** Property name to value, sorted by name. */
    public Map<String, String> getStates() {
        return states;
    }

    public BlockState with(String property, String value) {
        Map<String, String> next = new TreeMap<>(states);
        next.put(property, value);
        return new BlockState(type, next);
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
