// Stand-in for Minecraft 1.20.1: net.minecraft.core.SectionPos (16-block section coordinates).
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    /** blockToSectionCoord */
    public static int m_123171_(int block) {
        return block >> 4;
    }

}
