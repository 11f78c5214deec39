// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.vertex.VertexBuffer (remembers the uploaded buffer's mode and size; draws nothing).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.ShaderInstance;

public class VertexBuffer implements AutoCloseable {
    private final Usage usage;
    private VertexFormat format;
    private VertexFormat.Mode mode;
    private int vertexCount;
    private boolean closed;

    public VertexBuffer(Usage usage) {
        this.usage = usage;
    }

    /** bind(). */
    public void m_85921_() {
    }

    /** unbind(). */
    public static void m_85931_() {
    }

    /** upload(buffer). */
    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
        if (closed) return;
        this.format = buffer.format();
        this.mode = buffer.mode();
        this.vertexCount = buffer.vertexCount();
        buffer.m_231200_();
    }

    /** drawWithShader(modelView, projection, shader). */
    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
    }

    @Override
    public void close() {
        // Only sets a flag; Minecraft's close also deletes the GL vertex buffer and vertex array.
        closed = true;
    }

    public enum Usage {
        STATIC,
        DYNAMIC
    }
}
