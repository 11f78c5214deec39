// Stand-in for Minecraft 1.20.1: net.minecraft.data.DataGenerator.
package net.minecraft.data;

public class DataGenerator {
}
