/*
 * Wraps another VertexConsumer and forwards every call to it unchanged, except the float UV call,
 * whose V coordinate is squeezed into one frame of a vertically stacked texture strip. The frame
 * and the frame count are fixed at construction, so a new wrapper is needed for each frame drawn.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class AnimatedUVVertexConsumer implements VertexConsumer {
    private final VertexConsumer consumer;
    private final int frameIndex;
    /**
     * Stored as a float so that the divisions below are floating point; a value of 0 yields
     * infinity or NaN rather than an exception.
     */
    private final float totalFrames;

    public AnimatedUVVertexConsumer(VertexConsumer consumer, int frameIndex, float totalFrames) {
        this.consumer = consumer;
        this.frameIndex = frameIndex;
        this.totalFrames = totalFrames;
    }

    /**
     * Each chaining method returns this wrapper, not the inner consumer, so a later UV call in the
     * same chain is still remapped.
     */
    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.consumer.m_5483_(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        this.consumer.m_6122_(r, g, b, a);
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        // Computes (v + frameIndex) / totalFrames: with totalFrames 4 and frameIndex 1, v 0 maps
        // to 0.25, v 0.5 to 0.375 and v 1 to 0.5, so the range 0..1 covers exactly the second
        // quarter of the texture.
        float newV = (v / totalFrames) + (frameIndex / totalFrames);
        this.consumer.m_7421_(u, newV);
        return this;
    }

    /**
     * Integer UV calls are passed through untouched, so only the float pair is remapped.
     */
    @Override
    public VertexConsumer m_7122_(int u, int v) {
        this.consumer.m_7122_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        this.consumer.m_7120_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        this.consumer.m_5601_(x, y, z);
        return this;
    }

    /**
     * Void calls are simply delegated; the wrapper holds no per-vertex state of its own.
     */
    @Override
    public void m_5752_() {
        consumer.m_5752_();
    }

    @Override
    public void m_7404_(int r, int g, int b, int a) {
        consumer.m_7404_(r, g, b, a);
    }

    @Override
    public void m_141991_() {
        consumer.m_141991_();
    }
}
