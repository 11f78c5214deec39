// Replacement for DataFixerUpper serialization: com.mojang.serialization.Decoder (reads a value from data of some format).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.function.Function;

public interface Decoder<A> {
    /** The decoded value and what remains of the input (usually the format's empty value). */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<Pair<A, T>> decode(Dynamic<T> input) {
        return decode(input.getOps(), input.getValue());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <T> DataResult<A> parse(Dynamic<T> input) {
        return decode(input).map(Pair::getFirst);
    }

    default <B> Decoder<B> map(Function<? super A, ? extends B> function) {
        Decoder<A> self = this;
        return new Decoder<B>() {
            @Override
            public <T> DataResult<Pair<B, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).map(p -> p.mapFirst(function));
            }
        };
    }

    default <B> Decoder<B> flatMap(Function<? super A, ? extends DataResult<? extends B>> function) {
        Decoder<A> self = this;
        return new Decoder<B>() {
            @Override
            public <T> DataResult<Pair<B, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> function.apply(p.getFirst()).map(b -> Pair.of((B) b, p.getSecond())));
            }
        };
    }
}
