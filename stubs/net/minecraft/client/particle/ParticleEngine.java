// Stand-in for Minecraft 1.20.1 (with Forge's register methods): net.minecraft.client.particle.ParticleEngine (providers per particle type; keeps added particles, ticks them and drops the dead ones; draws nothing).
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private ClientLevel level;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, MutableSpriteSet> spriteSets = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final List<Particle> toAdd = new ArrayList<>();

    public ParticleEngine(ClientLevel level) {
        this.level = level;
    }

    /** Forge: register(type, registration): the provider gets the type's sprite set. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet sprites = spriteSets.computeIfAbsent(type, t -> new MutableSpriteSet());
        providers.put(type, registration.m_107419_(sprites));
    }

    public ParticleProvider<?> getProvider(ParticleType<?> type) {
        return providers.get(type);
    }

    /** setLevel(level): drops every particle. */
    public void m_107342_(ClientLevel level) {
        this.level = level;
        particles.clear();
        toAdd.clear();
    }

    /** createParticle(options, x, y, z, xd, yd, zd): made by the type's provider and added; null without a provider. */
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Particle particle = makeParticle(options, x, y, z, xd, yd, zd);
        if (particle != null) m_107344_(particle);
        return particle;
    }

    @SuppressWarnings("unchecked")
    private <T extends ParticleOptions> Particle makeParticle(T options, double x, double y, double z, double xd,
            double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        return provider == null ? null : provider.m_6966_(options, level, x, y, z, xd, yd, zd);
    }

    /** add(particle): joins on the next tick. */
    public void m_107344_(Particle particle) {
        toAdd.add(particle);
    }

    /** tick(): ticks every particle, then drops the dead ones and takes in the new ones. */
    public void m_107388_() {
        for (Particle particle : new ArrayList<>(particles)) {
            particle.m_5989_();
        }
        particles.removeIf(p -> !p.m_107276_());
        particles.addAll(toAdd);
        toAdd.clear();
    }

    /** The live particles (read-only). */
    public List<Particle> particles() {
        return Collections.unmodifiableList(particles);
    }

    /** Makes a provider from the type's sprite set. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        /** create(sprites). */
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }

    /** A sprite set filled when the particle textures load; empty here, it gives one whole-atlas sprite. */
    public static class MutableSpriteSet implements SpriteSet {
        private static final TextureAtlasSprite MISSING =
                new TextureAtlasSprite(TextureAtlas.f_118260_, new ResourceLocation("minecraft", "missingno"));
        private final List<TextureAtlasSprite> sprites = new ArrayList<>();

        @Override
        public TextureAtlasSprite m_213979_(RandomSource random) {
            if (sprites.isEmpty()) return MISSING;
            return sprites.get(random.m_188503_(sprites.size()));
        }
    }
}
