/*
 * Registers three particle types in the etheria namespace through one deferred register: two with
 * their own data classes, and one plain type.
 */
package it.callefen.etheria.registry;

import it.callefen.etheria.client.particles.BlockParticleData;
import it.callefen.etheria.client.particles.BlockParticleProvider;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.client.particles.GlowingParticleProvider;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Particles Registry for the Etheria mod.
 * This class registers particles used in the mod.
 *
 * @see GlowingParticleData
 * @see BlockParticleData
 */
public class ParticleRegistry {
    public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "etheria");

    /**
     * The supplier is a constructor reference to the type class nested in the provider, so the
     * type is only built when Forge fires registration.
     */
    public static final RegistryObject<ParticleType<GlowingParticleData>> GLOW_PARTICLE = PARTICLES.register("glow", GlowingParticleProvider.GlowParticleType::new);
    public static final RegistryObject<ParticleType<BlockParticleData>> BLOCK_PARTICLE = PARTICLES.register("block", BlockParticleProvider.BlockParticleType::new);
    /**
     * Smoke carries no extra data, so the vanilla SimpleParticleType is enough; its id is
     * etheria:smoke.
     */
    public static final RegistryObject<SimpleParticleType> SMOKE_PARTICLE = PARTICLES.register("smoke", () -> new SimpleParticleType(true));
}
