// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.texture.AbstractTexture (an id and filter flags; no GL texture).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    private static int nextId = 1;

    protected int id = -1;
    protected boolean blur;
    protected boolean mipmap;

    /** setFilter(blur, mipmap). */
    public void m_117960_(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    /** getId(): allocated on first use. */
    public int m_117963_() {
        synchronized (AbstractTexture.class) {
            if (id == -1) id = nextId++;
        }
        return id;
    }

    @Override
    public void close() {
    }
}
