// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.FloatTag.
package net.minecraft.nbt;

public class FloatTag {
}
