// Replacement for DataFixerUpper serialization: com.mojang.serialization.Decoder (reads a value from data of some format).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

public interface Decoder<A> {
    /** The decoded value and what remains of the input (usually the format's empty value). */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }
}
