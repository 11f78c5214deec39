// Stand-in for Minecraft 1.20.1: net.minecraft.client.particle.SingleQuadParticle (a camera-facing quad of a given size; draws nothing).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class SingleQuadParticle extends Particle {
    /** quadSize. */
    protected float f_107663_;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.f_107663_ = 0.1F * (this.f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;
    }

    /** getQuadSize(partialTick). */
    public float m_5902_(float partialTick) {
        return this.f_107663_;
    }

    /** scale(factor): scales the quad too. */
    @Override
    public Particle m_6569_(float factor) {
        this.f_107663_ *= factor;
        return super.m_6569_(factor);
    }

    /** getU0(), getU1(), getV0(), getV1(). */
    protected abstract float m_5970_();

    protected abstract float m_5952_();

    protected abstract float m_5951_();

    protected abstract float m_5950_();
}
