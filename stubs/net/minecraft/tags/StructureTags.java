// Stand-in for Minecraft 1.20.1: net.minecraft.tags.StructureTags.
package net.minecraft.tags;

public class StructureTags {
}
