// Stand-in for Minecraft 1.20.1: net.minecraft.commands.arguments.EntityArgument.
package net.minecraft.commands.arguments;

public class EntityArgument {
}
