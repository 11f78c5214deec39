// Replacement for DataFixerUpper serialization: com.mojang.serialization.Dynamic (a value of some format together with its DynamicOps).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops) {
        this(ops, ops.empty());
    }

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public T getValue() {
        return value;
    }

    public Dynamic<T> map(Function<? super T, ? extends T> function) {
        return new Dynamic<>(ops, function.apply(value));
    }

    /** The entry under key, empty when absent or when this is not a map. */
    public OptionalDynamic<T> get(String key) {
        return new OptionalDynamic<>(ops, ops.get(value, key).map(v -> new Dynamic<>(ops, v)));
    }

    public DataResult<T> getElement(String key) {
        return ops.get(value, key);
    }

    public T getElement(String key, T defaultValue) {
        return ops.get(value, key).result().orElse(defaultValue);
    }

    public Dynamic<T> set(String key, Dynamic<?> value) {
        return new Dynamic<>(ops, ops.set(this.value, key, value.cast(ops)));
    }

    public Dynamic<T> remove(String key) {
        return new Dynamic<>(ops, ops.remove(value, key));
    }

    /** Replaces the entry under key with the function's result; unchanged when absent. */
    public Dynamic<T> update(String key, Function<Dynamic<?>, Dynamic<?>> function) {
        Optional<T> current = ops.get(value, key).result();
        if (current.isEmpty()) return this;
        Dynamic<?> updated = function.apply(new Dynamic<>(ops, current.get()));
        return new Dynamic<>(ops, ops.set(value, key, updated.cast(ops)));
    }

    public <V> V cast(DynamicOps<V> otherOps) {
        return convert(otherOps).getValue();
    }

    @SuppressWarnings("unchecked")
    public <R> Dynamic<R> convert(DynamicOps<R> outOps) {
        if (Objects.equals(ops, outOps)) return (Dynamic<R>) this;
        return new Dynamic<>(outOps, ops.convertTo(outOps, value));
    }

    public <U> U into(Function<? super Dynamic<T>, ? extends U> function) {
        return function.apply(this);
    }

    public DataResult<Number> asNumber() {
        return ops.getNumberValue(value);
    }

    public DataResult<String> asString() {
        return ops.getStringValue(value);
    }

    public DataResult<Boolean> asBoolean() {
        return ops.getBooleanValue(value);
    }

    public Number asNumber(Number defaultValue) {
        return asNumber().result().orElse(defaultValue);
    }

    public int asInt(int defaultValue) {
        return asNumber(defaultValue).intValue();
    }

    public long asLong(long defaultValue) {
        return asNumber(defaultValue).longValue();
    }

    public float asFloat(float defaultValue) {
        return asNumber(defaultValue).floatValue();
    }

    public double asDouble(double defaultValue) {
        return asNumber(defaultValue).doubleValue();
    }

    public byte asByte(byte defaultValue) {
        return asNumber(defaultValue).byteValue();
    }

    public short asShort(short defaultValue) {
        return asNumber(defaultValue).shortValue();
    }

    public boolean asBoolean(boolean defaultValue) {
        return asBoolean().result().orElse(defaultValue);
    }

    public String asString(String defaultValue) {
        return asString().result().orElse(defaultValue);
    }

    /** The elements of a list, or the values of a map; empty for anything else. */
    public Stream<Dynamic<T>> asStream() {
        Optional<Stream<T>> list = ops.getStream(value).result();
        if (list.isPresent()) return list.get().map(v -> new Dynamic<>(ops, v));
        return ops.getMapValues(value).result().map(s -> s.map(p -> new Dynamic<>(ops, p.getSecond()))).orElseGet(Stream::empty);
    }

    public DataResult<Stream<Dynamic<T>>> asStreamOpt() {
        return ops.getStream(value).map(s -> s.map(v -> new Dynamic<>(ops, v)));
    }

    public <U> java.util.List<U> asList(Function<Dynamic<T>, U> deserializer) {
        return asStream().map(deserializer).collect(Collectors.toList());
    }

    public DataResult<Map<Dynamic<T>, Dynamic<T>>> getMapValues() {
        return ops.getMapValues(value).map(s -> s.collect(Collectors.toMap(
                p -> new Dynamic<>(ops, p.getFirst()), p -> new Dynamic<>(ops, p.getSecond()), (a, b) -> b, java.util.LinkedHashMap::new)));
    }

    public <K, V> Map<K, V> asMap(Function<Dynamic<T>, K> keyDeserializer, Function<Dynamic<T>, V> valueDeserializer) {
        return ops.getMapValues(value).result().orElseGet(Stream::empty).collect(Collectors.toMap(
                p -> keyDeserializer.apply(new Dynamic<>(ops, p.getFirst())),
                p -> valueDeserializer.apply(new Dynamic<>(ops, p.getSecond())),
                (a, b) -> b, java.util.LinkedHashMap::new));
    }

    public <A> DataResult<A> read(Decoder<? extends A> decoder) {
        return decoder.parse(ops, value).map(a -> (A) a);
    }

    public <A> DataResult<Pair<A, T>> decode(Decoder<? extends A> decoder) {
        return decoder.decode(ops, value).map(p -> Pair.of((A) p.getFirst(), p.getSecond()));
    }

    public Dynamic<T> emptyMap() {
        return new Dynamic<>(ops, ops.emptyMap());
    }

    public Dynamic<T> emptyList() {
        return new Dynamic<>(ops, ops.emptyList());
    }

    public Dynamic<T> createString(String value) {
        return new Dynamic<>(ops, ops.createString(value));
    }

    public Dynamic<T> createInt(int value) {
        return new Dynamic<>(ops, ops.createInt(value));
    }

    public Dynamic<T> createLong(long value) {
        return new Dynamic<>(ops, ops.createLong(value));
    }

    public Dynamic<T> createFloat(float value) {
        return new Dynamic<>(ops, ops.createFloat(value));
    }

    public Dynamic<T> createDouble(double value) {
        return new Dynamic<>(ops, ops.createDouble(value));
    }

    public Dynamic<T> createBoolean(boolean value) {
        return new Dynamic<>(ops, ops.createBoolean(value));
    }

    public Dynamic<T> createList(Stream<? extends Dynamic<?>> input) {
        return new Dynamic<>(ops, ops.createList(input.map(d -> d.cast(ops))));
    }

    public Dynamic<T> createMap(Map<? extends Dynamic<?>, ? extends Dynamic<?>> map) {
        return new Dynamic<>(ops, ops.createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey().cast(ops), e.getValue().cast(ops)))));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Dynamic<?> other)) return false;
        return Objects.equals(ops, other.ops) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ops, value);
    }

    @Override
    public String toString() {
        return ops + " " + value;
    }
}
