// Replacement for DataFixerUpper serialization: com.mojang.serialization.OptionalDynamic (a Dynamic that may be missing; lookups on it stay missing).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

public class OptionalDynamic<T> {
    private final DynamicOps<T> ops;
    private final DataResult<Dynamic<T>> delegate;

    public OptionalDynamic(DynamicOps<T> ops, DataResult<Dynamic<T>> delegate) {
        this.ops = ops;
        this.delegate = delegate;
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public DataResult<Dynamic<T>> get() {
        return delegate;
    }

    public Optional<Dynamic<T>> result() {
        return delegate.result();
    }

    public <U> DataResult<U> map(Function<? super Dynamic<T>, U> mapper) {
        return delegate.map(mapper);
    }

    public <U> DataResult<U> flatMap(Function<? super Dynamic<T>, ? extends DataResult<U>> mapper) {
        return delegate.flatMap(mapper);
    }

    public OptionalDynamic<T> get(String key) {
        return new OptionalDynamic<>(ops, delegate.flatMap(d -> d.get(key).get()));
    }

    public DataResult<T> getElement(String key) {
        return delegate.flatMap(d -> d.getElement(key));
    }

    public Dynamic<T> orElseEmptyMap() {
        return result().orElseGet(() -> new Dynamic<>(ops, ops.emptyMap()));
    }

    public Dynamic<T> orElseEmptyList() {
        return result().orElseGet(() -> new Dynamic<>(ops, ops.emptyList()));
    }

    public DataResult<Number> asNumber() {
        return delegate.flatMap(Dynamic::asNumber);
    }

    public DataResult<String> asString() {
        return delegate.flatMap(Dynamic::asString);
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

    public boolean asBoolean(boolean defaultValue) {
        return delegate.flatMap(Dynamic::asBoolean).result().orElse(defaultValue);
    }

    public String asString(String defaultValue) {
        return asString().result().orElse(defaultValue);
    }

    /** The elements (or map values) when present; nothing when missing. */
    public Stream<Dynamic<T>> asStream() {
        return result().map(Dynamic::asStream).orElseGet(Stream::empty);
    }

    public <U> java.util.List<U> asList(Function<Dynamic<T>, U> deserializer) {
        return result().map(d -> d.asList(deserializer)).orElseGet(java.util.List::of);
    }

    public <A> DataResult<A> read(Decoder<? extends A> decoder) {
        return delegate.flatMap(d -> d.read(decoder));
    }

    @Override
    public String toString() {
        return "OptionalDynamic[" + delegate + "]";
    }
}
