// Stand-in for Minecraft 1.20.1: net.minecraft.SharedConstants.
package net.minecraft;

public class SharedConstants {
}
