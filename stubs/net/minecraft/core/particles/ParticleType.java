// Stand-in for Minecraft 1.20.1: net.minecraft.core.particles.ParticleType (a particle kind with the deserializer of its data).
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;

public class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;
    private final ParticleOptions.Deserializer<T> deserializer;

    protected ParticleType(boolean overrideLimiter, ParticleOptions.Deserializer<T> deserializer) {
        this.overrideLimiter = overrideLimiter;
        this.deserializer = deserializer;
    }

    public ParticleOptions.Deserializer<T> m_123743_() { return deserializer; }

    /** The data codec; null unless a subclass gives one. */
    public Codec<T> m_7652_() { return null; }
}
