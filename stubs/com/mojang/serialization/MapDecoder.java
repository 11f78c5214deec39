// Replacement for DataFixerUpper serialization: com.mojang.serialization.MapDecoder (reads a value from the entries of a map).
package com.mojang.serialization;

public interface MapDecoder<A> {
    /** Reads the value from the map value input. */
    <T> DataResult<A> decode(DynamicOps<T> ops, T input);
}
