// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.shaders.AbstractUniform (keeps the last value set; uploads nothing).
package com.mojang.blaze3d.shaders;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class AbstractUniform {
    protected float[] floats = new float[0];
    protected int[] ints = new int[0];
    protected Object value;

    /** set(float). */
    public void m_5985_(float x) {
        floats = new float[] {x};
    }

    /** set(float, float). */
    public void m_7971_(float x, float y) {
        floats = new float[] {x, y};
    }

    /** set(float, float, float). */
    public void m_5889_(float x, float y, float z) {
        floats = new float[] {x, y, z};
    }

    /** set(float, float, float, float). */
    public void m_5805_(float x, float y, float z, float w) {
        floats = new float[] {x, y, z, w};
    }

    /** set(int). */
    public void m_142617_(int x) {
        ints = new int[] {x};
    }

    /** set(int, int, int, int). */
    public void m_142492_(int x, int y, int z, int w) {
        ints = new int[] {x, y, z, w};
    }

    /** set(Matrix4f). */
    public void m_5679_(Matrix4f matrix) {
        value = new Matrix4f(matrix);
    }

    /** set(Matrix3f). */
    public void m_200759_(Matrix3f matrix) {
        value = new Matrix3f(matrix);
    }
}
