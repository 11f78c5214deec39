// Replacement for DataFixerUpper serialization: com.mojang.serialization.Encoder (turns a value into data of some format).
package com.mojang.serialization;

public interface Encoder<A> {
    default MapEncoder<A> fieldOf(String name) {
        Encoder<A> self = this;
        return new MapEncoder<A>() {
        };
    }
}
