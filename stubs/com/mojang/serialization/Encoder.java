// Replacement for DataFixerUpper serialization: com.mojang.serialization.Encoder (turns a value into data of some format).
package com.mojang.serialization;

import java.util.function.Function;

public interface Encoder<A> {
    /** Encodes input and merges it into prefix (the format's empty value for a fresh result). */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <B> Encoder<B> comap(Function<? super B, ? extends A> function) {
        Encoder<A> self = this;
        return new Encoder<B>() {
            @Override
            public <T> DataResult<T> encode(B input, DynamicOps<T> ops, T prefix) {
                return self.encode(function.apply(input), ops, prefix);
            }
        };
    }

    default <B> Encoder<B> flatComap(Function<? super B, ? extends DataResult<? extends A>> function) {
        Encoder<A> self = this;
        return new Encoder<B>() {
            @Override
            public <T> DataResult<T> encode(B input, DynamicOps<T> ops, T prefix) {
                return function.apply(input).flatMap(a -> self.encode(a, ops, prefix));
            }
        };
    }

    default MapEncoder<A> fieldOf(String name) {
        Encoder<A> self = this;
        return new MapEncoder<A>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                T map = prefix == null || prefix.equals(ops.empty()) ? ops.emptyMap() : prefix;
                return self.encodeStart(ops, input).flatMap(v -> ops.mergeToMap(map, ops.createString(name), v));
            }
        };
    }
}
