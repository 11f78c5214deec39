// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.Blaze3D (the clock).
package com.mojang.blaze3d;

public class Blaze3D {
    private static final long START = System.nanoTime();

    private Blaze3D() {
    }

    /** getTime(): seconds since start-up. */
    public static double m_83640_() {
        return (System.nanoTime() - START) / 1.0E9D;
    }

}
