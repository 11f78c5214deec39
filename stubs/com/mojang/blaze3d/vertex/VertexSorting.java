// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.vertex.VertexSorting (named sort orders; nothing is sorted).
package com.mojang.blaze3d.vertex;

public class VertexSorting {
    /** Sort by Z, for orthographic projections. */
    public static final VertexSorting f_276633_ = new VertexSorting("orthographic_z");

    private final String name;

    public VertexSorting(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
