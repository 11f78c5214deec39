// Stand-in for Minecraft 1.20.1: net.minecraft.core.HolderSet.
package net.minecraft.core;

public class HolderSet<T> {
}
