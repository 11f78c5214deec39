// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.common.util.NonNullConsumer.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullConsumer<T> {
    void accept(T t);
}
