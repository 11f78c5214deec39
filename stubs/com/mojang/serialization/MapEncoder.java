// Replacement for DataFixerUpper serialization: com.mojang.serialization.MapEncoder (writes a value as entries of a map).
package com.mojang.serialization;

public interface MapEncoder<A> {
}
