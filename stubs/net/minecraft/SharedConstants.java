// Stand-in for Minecraft 1.20.1: net.minecraft.SharedConstants (game constants; the version is 1.20.1).
package net.minecraft;

public final class SharedConstants {
    private static final WorldVersion VERSION = () -> "1.20.1";

    private SharedConstants() {
    }

    /** getCurrentVersion */
    public static WorldVersion m_183709_() {
        return VERSION;
    }
}
