// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.blending.Blender (blending with old terrain; none here).
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    private static final Blender EMPTY = new Blender();

    protected Blender() {
    }

    public static Blender empty() {
        return EMPTY;
    }
}
