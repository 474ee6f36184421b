// Stand-in for DataFixerUpper: a plain replacement so the mod can compile and run here; not the real library.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/** Builds and reads values of one serialized form T (JSON elements, tags...). */
public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createList(Stream<T> values);

    /** Keys are usually strings made with createString. */
    T createMap(Map<T, T> map);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** The entries of a map value. */
    DataResult<Map<T, T>> getMapValues(T input);

    /** Rebuilds input in another form. */
    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        if (getMapValues(input).isSuccess()) {
            Map<U, U> converted = new java.util.LinkedHashMap<>();
            getMapValues(input).getOrThrow().forEach((key, value) -> converted.put(convertTo(outOps, key), convertTo(outOps, value)));
            return outOps.createMap(converted);
        }
        if (getStream(input).isSuccess()) {
            return outOps.createList(getStream(input).getOrThrow().map(value -> convertTo(outOps, value)));
        }
        if (getBooleanValue(input).isSuccess()) {
            return outOps.createBoolean(getBooleanValue(input).getOrThrow());
        }
        if (getNumberValue(input).isSuccess()) {
            return outOps.createNumeric(getNumberValue(input).getOrThrow());
        }
        if (getStringValue(input).isSuccess()) {
            return outOps.createString(getStringValue(input).getOrThrow());
        }
        return outOps.empty();
    }
}
