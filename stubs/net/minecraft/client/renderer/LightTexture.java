// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.LightTexture (packed light coordinates: block light in bits 4-7, sky light in bits 20-23).
package net.minecraft.client.renderer;

public class LightTexture implements AutoCloseable {
    /** pack(blockLight, skyLight). */
    public static int m_109885_(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    /** block(packedLight). */
    public static int m_109883_(int packedLight) {
        return (packedLight & 0xFFFF) >> 4;
    }

    /** sky(packedLight). */
    public static int m_109894_(int packedLight) {
        return packedLight >> 20 & 0xFFFF;
    }

    @Override
    public void close() {
    }
}
