// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.vertex.Tesselator (one shared BufferBuilder; end() draws nothing).
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder;

    public Tesselator() {
        this(0x200000);
    }

    public Tesselator(int capacity) {
        this.builder = new BufferBuilder(capacity);
    }

    /** getInstance(). */
    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    /** getBuilder(). */
    public BufferBuilder m_85915_() {
        return builder;
    }

    /** end(): finishes the builder and hands the result to BufferUploader (which draws nothing). */
    public void m_85914_() {
        BufferUploader.m_231202_(builder.m_231175_());
    }
}
