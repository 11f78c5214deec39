// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.texture.OverlayTexture (packed overlay coordinates).
package net.minecraft.client.renderer.texture;

public class OverlayTexture implements AutoCloseable {
    /** No overlay: u 0, v 10 packed. */
    public static final int f_118083_ = m_118093_(0, 10);

    /** pack(u, v). */
    public static int m_118093_(int u, int v) {
        return u | v << 16;
    }

    /** u(f): the flash amount as a coordinate. */
    public static int m_118088_(float f) {
        return (int) (f * 15.0F);
    }

    /** v(hurt). */
    public static int m_118096_(boolean hurt) {
        return hurt ? 3 : 10;
    }

    @Override
    public void close() {
    }
}
