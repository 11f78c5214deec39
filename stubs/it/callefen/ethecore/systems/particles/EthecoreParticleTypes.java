// Replacement for the ethecore core library: it.callefen.ethecore.systems.particles.EthecoreParticleTypes (the particle types of the ethecore particle data).
package it.callefen.ethecore.systems.particles;

import com.mojang.serialization.Codec;

import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
import it.callefen.ethecore.systems.particles.data.GlowingParticleData;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;

/**
 * {@code ethecore:glow_smoke} and {@code ethecore:glowing}, registered in
 * ForgeRegistries.PARTICLE_TYPES when this class is first used (the ethecore library has no mod
 * event bus of its own), so particle data can be sent by registry id.
 */
public final class EthecoreParticleTypes {

    /** A particle type whose codec is given at construction. */
    public static final class DataParticleType<T extends ParticleOptions> extends ParticleType<T> {
        private final Codec<T> codec;

        public DataParticleType(ParticleOptions.Deserializer<T> deserializer, Codec<T> codec) {
            super(false, deserializer);
            this.codec = codec;
        }

        @Override
        public Codec<T> m_7652_() {
            return codec;
        }
    }

    public static final DataParticleType<GlowSmokeParticleData> GLOW_SMOKE =
            new DataParticleType<>(GlowSmokeParticleData.DESERIALIZER, GlowSmokeParticleData.CODEC);
    public static final DataParticleType<GlowingParticleData> GLOWING =
            new DataParticleType<>(GlowingParticleData.DESERIALIZER, GlowingParticleData.CODEC);

    static {
        register("glow_smoke", GLOW_SMOKE);
        register("glowing", GLOWING);
    }

    private EthecoreParticleTypes() {
    }

    private static void register(String name, ParticleType<?> type) {
        ResourceLocation id = new ResourceLocation("ethecore", name);
        try {
            if (!ForgeRegistries.PARTICLE_TYPES.containsKey(id)) ForgeRegistries.PARTICLE_TYPES.register(id, type);
        } catch (RuntimeException e) {
            LogManager.getLogger("ethecore").error("Could not register particle type {}: {}", id, e.toString());
        }
    }
}
