// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.client.event.RegisterParticleProvidersEvent (mod-bus event: particle providers per particle type, kept).
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;

/**
 * Registers particle providers in the client's particle engine (Minecraft.f_91061_), and keeps them
 * per particle type in client-wide maps: sprite-set registrations (a factory taking the sprite set)
 * in {@link #getSpriteSetProviders()}, ready providers in {@link #getSpecialProviders()}.
 */
public class RegisterParticleProvidersEvent extends Event {
    private static final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> SPRITE_SETS = new LinkedHashMap<>();

    public RegisterParticleProvidersEvent() { }

    /** Registers a provider built from the particle's sprite set. */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        SPRITE_SETS.put(type, registration);
        Minecraft.m_91087_().f_91061_.register(type, registration);
    }
}
