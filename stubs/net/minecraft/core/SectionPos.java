// Stand-in for Minecraft 1.20.1: net.minecraft.core.SectionPos.
package net.minecraft.core;

public class SectionPos {
}
