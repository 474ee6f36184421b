// Stand-in for DataFixerUpper: a plain replacement so the mod can compile and run here; not the real library.
package com.mojang.serialization;

/** Turns a value into a serialized form T (through ops) and back. */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
