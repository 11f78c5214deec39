// Replacement for DataFixerUpper serialization: com.mojang.serialization.MapEncoder (writes a value as entries of a map).
package com.mojang.serialization;

public interface MapEncoder<A> {
    /** Adds the value's entries to the map value prefix (the format's empty value counts as an empty map). */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);
}
