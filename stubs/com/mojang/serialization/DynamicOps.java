// Replacement for DataFixerUpper serialization: com.mojang.serialization.DynamicOps (reads and builds values of one data format: JSON, NBT...).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * A format's operations. The format implements the abstract ones; the rest are built on them.
 * Maps are keyed by string values of the format (createString).
 */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createList(Stream<T> input);

    T createMap(Stream<Pair<T, T>> map);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    /** The elements of a list value. */
    DataResult<Stream<T>> getStream(T input);

    /** The entries of a map value. */
    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    /** A copy of the map with the entry set; the empty value counts as an empty map. */
    DataResult<T> mergeToMap(T map, T key, T value);

    /** A copy of the map without the key. */
    T remove(T input, String key);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    default DataResult<Map<T, T>> getMap(T input) {
        return getMapValues(input).map(stream -> {
            Map<T, T> map = new LinkedHashMap<>();
            stream.forEach(p -> map.put(p.getFirst(), p.getSecond()));
            return map;
        });
    }

    /** The value stored under key in a map value. */
    default DataResult<T> get(T input, String key) {
        return getMapValues(input).flatMap(stream -> {
            Optional<T> found = stream
                    .filter(p -> getStringValue(p.getFirst()).result().map(key::equals).orElse(false))
                    .map(Pair::getSecond)
                    .findFirst();
            return found.<DataResult<T>>map(DataResult::success).orElseGet(() -> DataResult.error(() -> "No element " + key + " in the map " + input));
        });
    }

    /** A copy of the map with key set to value; a non-map input is returned unchanged. */
    default T set(T input, String key, T value) {
        return mergeToMap(input, createString(key), value).result().orElse(input);
    }

    /** Converts a value of this format to another format. */
    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        if (input == null || input.equals(empty())) return outOps.empty();
        DataResult<Stream<Pair<T, T>>> map = getMapValues(input);
        if (map.result().isPresent()) {
            return outOps.createMap(map.result().get().map(p -> Pair.of(convertTo(outOps, p.getFirst()), convertTo(outOps, p.getSecond()))));
        }
        DataResult<Stream<T>> list = getStream(input);
        if (list.result().isPresent()) {
            return outOps.createList(list.result().get().map(e -> convertTo(outOps, e)));
        }
        DataResult<String> string = getStringValue(input);
        if (string.result().isPresent()) {
            return outOps.createString(string.result().get());
        }
        DataResult<Number> number = getNumberValue(input);
        if (number.result().isPresent()) {
            Number n = number.result().get();
            if (n instanceof Byte b) return outOps.createByte(b);
            if (n instanceof Short s) return outOps.createShort(s);
            if (n instanceof Integer i) return outOps.createInt(i);
            if (n instanceof Long l) return outOps.createLong(l);
            if (n instanceof Float f) return outOps.createFloat(f);
            if (n instanceof Double d) return outOps.createDouble(d);
            return outOps.createNumeric(n);
        }
        DataResult<Boolean> bool = getBooleanValue(input);
        if (bool.result().isPresent()) {
            return outOps.createBoolean(bool.result().get());
        }
        return outOps.empty();
    }

    default <U> U convertList(DynamicOps<U> outOps, T input) {
        return outOps.createList(getStream(input).result().orElseGet(Stream::empty).map(e -> convertTo(outOps, e)));
    }

    default <U> U convertMap(DynamicOps<U> outOps, T input) {
        return outOps.createMap(getMapValues(input).result().orElseGet(Stream::empty)
                .map(p -> Pair.of(convertTo(outOps, p.getFirst()), convertTo(outOps, p.getSecond()))));
    }
}
