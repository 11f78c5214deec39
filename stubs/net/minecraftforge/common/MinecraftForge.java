// Stand-in for Forge: net.minecraftforge.common.MinecraftForge.
package net.minecraftforge.common;

public class MinecraftForge {
}
