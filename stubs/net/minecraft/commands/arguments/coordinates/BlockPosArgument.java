// Stand-in for Minecraft 1.20.1: net.minecraft.commands.arguments.coordinates.BlockPosArgument.
package net.minecraft.commands.arguments.coordinates;

public class BlockPosArgument {
}
