// Stand-in for Forge: net.minecraftforge.fml.DistExecutor.
package net.minecraftforge.fml;

public class DistExecutor {
}
