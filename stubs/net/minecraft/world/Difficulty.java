// Stand-in for Minecraft 1.20.1: net.minecraft.world.Difficulty.
package net.minecraft.world;

import java.util.Locale;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    /** getId */
    public int m_19028_() {
        return ordinal();
    }

    /** getKey */
    public String m_19036_() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** byId */
    public static Difficulty m_19029_(int id) {
        return values()[Math.floorMod(id, values().length)];
    }
}
