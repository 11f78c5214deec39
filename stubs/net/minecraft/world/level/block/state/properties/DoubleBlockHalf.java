// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.state.properties.DoubleBlockHalf.
package net.minecraft.world.level.block.state.properties;

public class DoubleBlockHalf {
}
