/*
 * Creates BlockParticle instances from BlockParticleData and declares the matching particle type.
 * m_6966_ passes each data field to the BlockParticle constructor, rebuilding a Color from the
 * packed rgbColor. It then calls m_108335_ with the sprite set given at construction.
 * BlockParticleType hands BlockParticleData.DESERIALIZER and CODEC to the type, so the data
 * class's serialized layout is the one the type uses.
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

public class BlockParticleProvider implements ParticleProvider<BlockParticleData> {
    /**
     * Kept from construction and applied to every particle this provider creates.
     */
    private final SpriteSet spriteSet;

    public BlockParticleProvider(SpriteSet spriteSet) {
        this.spriteSet = spriteSet;
    }

    @Override
    @Nullable
    public Particle m_6966_(BlockParticleData data, @NotNull ClientLevel clientLevel, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // new Color(int) uses only the low 24 bits, so any alpha byte in rgbColor is dropped;
        // opacity comes from data.getAlpha() instead.
        BlockParticle particle = new BlockParticle(clientLevel, x, y, z, xSpeed, ySpeed, zSpeed,
                data.getRotationSpeed(),
                new Color(data.getRgbColor()),
                data.getSize(),
                data.getLifespan(),
                data.getAlpha(),
                data.isShrinking(),
                data.isOptimized(),
                data.isPhysic()
        );
        particle.m_108335_(spriteSet);
        return particle;
    }

    public static class BlockParticleType extends ParticleType<BlockParticleData> {
        public BlockParticleType() { super(false, BlockParticleData.DESERIALIZER); }

        @NotNull
        @Override
        public Codec<BlockParticleData> m_7652_() {
            return BlockParticleData.CODEC;
        }
    }
}
