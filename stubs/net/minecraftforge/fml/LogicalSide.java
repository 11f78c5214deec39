// Stand-in for Forge: net.minecraftforge.fml.LogicalSide.
package net.minecraftforge.fml;

public class LogicalSide {
}
