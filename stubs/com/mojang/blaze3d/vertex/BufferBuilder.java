// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.vertex.BufferBuilder (counts the vertices it is given; keeps no data, draws nothing).
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private boolean building;
    private VertexFormat.Mode mode = VertexFormat.Mode.QUADS;
    private VertexFormat format = DefaultVertexFormat.f_85815_;
    private int vertices;

    public BufferBuilder(int capacity) {
    }

    /** begin(mode, format): starting again while building drops what was built (nothing is drawn anyway). */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.building = true;
        this.mode = mode;
        this.format = format;
        this.vertices = 0;
    }

    /** building(). */
    public boolean m_85732_() {
        return building;
    }

    /** end(): the finished buffer (mode, format and vertex count); empty when nothing was begun. */
    public RenderedBuffer m_231175_() {
        if (!building) vertices = 0;
        building = false;
        return new RenderedBuffer(mode, format, vertices);
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    @Override
    public void m_5752_() {
        vertices++;
    }

    @Override
    public void m_7404_(int r, int g, int b, int a) {
    }

    @Override
    public void m_141991_() {
    }

    /** The result of end(): what was built, ready for BufferUploader or a VertexBuffer. */
    public static class RenderedBuffer {
        private final VertexFormat.Mode mode;
        private final VertexFormat format;
        private final int vertexCount;
        private boolean released;

        RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {
            this.mode = mode;
            this.format = format;
            this.vertexCount = vertexCount;
        }

        public VertexFormat.Mode mode() {
            return mode;
        }

        public VertexFormat format() {
            return format;
        }

        public int vertexCount() {
            return vertexCount;
        }

        /** release(). */
        public void m_231200_() {
            released = true;
        }
    }
}
