// Replacement for DataFixerUpper serialization: com.mojang.serialization.OptionalDynamic (a Dynamic that may be missing; lookups on it stay missing).
package com.mojang.serialization;

import java.util.Optional;
import java.util.stream.Stream;

public class OptionalDynamic<T> {
    private final DynamicOps<T> ops;
    private final DataResult<Dynamic<T>> delegate;

    public OptionalDynamic(DynamicOps<T> ops, DataResult<Dynamic<T>> delegate) {
        this.ops = ops;
        this.delegate = delegate;
    }

    public DataResult<Dynamic<T>> get() {
        return delegate;
    }

    public Optional<Dynamic<T>> result() {
        return delegate.result();
    }

    public OptionalDynamic<T> get(String key) {
        return new OptionalDynamic<>(ops, delegate.flatMap(d -> d.get(key).get()));
    }

    public DataResult<String> asString() {
        return delegate.flatMap(Dynamic::asString);
    }

    public String asString(String defaultValue) {
        return asString().result().orElse(defaultValue);
    }

    /** The elements (or map values) when present; nothing when missing. */
    public Stream<Dynamic<T>> asStream() {
        return result().map(Dynamic::asStream).orElseGet(Stream::empty);
    }

    @Override
    public String toString() {
        return "OptionalDynamic[" + delegate + "]";
    }
}
