// Stand-in for Minecraft 1.20.1: net.minecraft.data.worldgen.features.TreeFeatures.
package net.minecraft.data.worldgen.features;

public class TreeFeatures {
}
