// Stand-in for Minecraft 1.20.1: net.minecraft.WorldVersion (the game version).
package net.minecraft;

public interface WorldVersion {
    /** getName, e.g. "1.20.1" */
    String m_132493_();
}
