// Stand-in for Minecraft 1.20.1: net.minecraft.client.particle.ParticleRenderType (begin/end of a particle batch; the stand-in GL calls do nothing).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    /** NO_RENDER: particles of this type are not drawn by the engine. */
    ParticleRenderType f_107434_ = new ParticleRenderType() {
        @Override
        public void m_6505_(BufferBuilder builder, TextureManager textureManager) {
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
        }

        @Override
        public String toString() {
            return "NO_RENDER";
        }
    };

    /** begin(builder, textureManager). */
    void m_6505_(BufferBuilder builder, TextureManager textureManager);

    /** end(tesselator). */
    void m_6294_(Tesselator tesselator);
}
