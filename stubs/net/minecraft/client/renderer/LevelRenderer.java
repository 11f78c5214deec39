// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.LevelRenderer (no lighting: the light colour is full sky light, no block light; redraw requests are counted).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class LevelRenderer implements AutoCloseable {
    private int dirtyRequests;

    /** getLightColor(level, pos): packed light; there is no light engine here, so sky 15 and block 0. */
    public static int m_109541_(BlockGetter level, BlockPos pos) {
        return LightTexture.m_109885_(0, 15);
    }

    /** setBlocksDirty(minX, minY, minZ, maxX, maxY, maxZ): nothing is cached, so only counted. */
    public void m_109494_(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        dirtyRequests++;
    }

    @Override
    public void close() {
    }
}
