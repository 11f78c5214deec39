// Stand-in for Forge: net.minecraftforge.common.util.LazyOptional.
package net.minecraftforge.common.util;

public class LazyOptional<T> {
}
