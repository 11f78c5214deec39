// Replacement for DataFixerUpper serialization: com.mojang.serialization.Dynamic (a value of some format together with its DynamicOps).
package com.mojang.serialization;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public T getValue() {
        return value;
    }

    /** The entry under key, empty when absent or when this is not a map. */
    public OptionalDynamic<T> get(String key) {
        return new OptionalDynamic<>(ops, ops.get(value, key).map(v -> new Dynamic<>(ops, v)));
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

    public DataResult<String> asString() {
        return ops.getStringValue(value);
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
