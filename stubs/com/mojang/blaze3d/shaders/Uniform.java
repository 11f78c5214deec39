// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.shaders.Uniform (a named uniform; keeps its values, uploads nothing).
package com.mojang.blaze3d.shaders;

public class Uniform extends AbstractUniform implements AutoCloseable {
    private final String name;

    public Uniform(String name) {
        this.name = name;
    }

    @Override
    public void close() {
    }
}
