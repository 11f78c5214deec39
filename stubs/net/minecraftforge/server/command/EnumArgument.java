// Stand-in for Forge: net.minecraftforge.server.command.EnumArgument.
package net.minecraftforge.server.command;

public class EnumArgument {
}
