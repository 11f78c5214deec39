/*
 * Builds GlowingParticle instances from GlowingParticleData for a client level, and declares the
 * particle type that links the data's DESERIALIZER and CODEC. The provider keeps the sprite set it
 * was constructed with and passes it to each new particle through m_108335_.
 */
package it.callefen.etheria.client.particles;

import com.mojang.serialization.Codec;

import java.awt.Color;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GlowingParticleProvider implements ParticleProvider<GlowingParticleData> {

    private final SpriteSet spriteSet;

    public GlowingParticleProvider(SpriteSet spriteSet) {
        this.spriteSet = spriteSet;
    }

    @Nullable
    @Override
    public Particle m_6966_(GlowingParticleData data, @NotNull ClientLevel clientLevel, double posX, double posY, double posZ, double motionX, double motionY, double motionZ) {
        // Every data field feeds the constructor. new Color(int) keeps only the low 24 bits of
        // rgbColor, so its top byte has no effect on the particle.
        GlowingParticle particle = new GlowingParticle(
                clientLevel,
                posX, posY, posZ,
                motionX, motionY, motionZ,
                data.getRotationSpeed(),
                new Color(data.getRgbColor()),
                data.getSize(),
                data.getLifespan(),
                data.getAlpha(),
                data.isShrinking(),
                data.isOptimized(),
                data.isPhysic(),
                data.getModify()
        );
        particle.m_108335_(spriteSet);
        return particle;
    }

    public static class GlowParticleType extends ParticleType<GlowingParticleData> {
        public GlowParticleType() {
            // The type's text and network reader is GlowingParticleData.DESERIALIZER, and m_7652_
            // below returns CODEC.
            super(false, GlowingParticleData.DESERIALIZER);
        }

        @Override
        @NotNull
        public Codec<GlowingParticleData> m_7652_() {
            return GlowingParticleData.CODEC;
        }
    }

}
