// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.vertex.BufferUploader (uploads nothing; releases the buffer).
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private BufferUploader() {
    }

    /** drawWithShader(buffer). */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        if (buffer != null) buffer.m_231200_();
    }

}
