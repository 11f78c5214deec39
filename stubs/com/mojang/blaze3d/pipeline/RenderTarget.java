// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.pipeline.RenderTarget (size, ids, clear colour and filter kept in fields; no GL).
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    private static int nextId = 1;

    /** width, height. */
    public int f_83915_;
    public int f_83916_;
    protected final boolean useDepth;
    protected int filterMode = 9728;
    protected int colorTextureId = -1;
    protected int depthTextureId = -1;
    protected final float[] clearChannels = new float[] {1.0F, 1.0F, 1.0F, 0.0F};

    public RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    /** resize(width, height, clearError): new size and new texture ids. */
    public void m_83941_(int width, int height, boolean clearError) {
        this.f_83915_ = width;
        this.f_83916_ = height;
        synchronized (RenderTarget.class) {
            this.colorTextureId = nextId++;
            this.depthTextureId = useDepth ? nextId++ : -1;
        }
    }

    /** destroyBuffers(). */
    public void m_83930_() {
        this.colorTextureId = -1;
        this.depthTextureId = -1;
    }

    /** setClearColor(r, g, b, a). */
    public void m_83931_(float r, float g, float b, float a) {
        clearChannels[0] = r;
        clearChannels[1] = g;
        clearChannels[2] = b;
        clearChannels[3] = a;
    }

    /** setFilterMode(mode). */
    public void m_83936_(int mode) {
        this.filterMode = mode;
    }

    /** bindWrite(setViewport). */
    public void m_83947_(boolean setViewport) {
    }

    /** getColorTextureId(). */
    public int m_83975_() {
        return colorTextureId;
    }

    /** getDepthTextureId(). */
    public int m_83980_() {
        return depthTextureId;
    }
}
