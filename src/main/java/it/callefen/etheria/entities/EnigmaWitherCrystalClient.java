/*
 * Client-only static helpers that draw the visual and sound effects of an EnigmaWitherCrystal.
 * They share state only through the crystal itself and through ParticleUtils.FogZoneManager, where
 * the crystal's UUID is the key. tickFog registers a fog zone once, and tickDormant removes it
 * again. tickDormantRecovery reads crystal.wasDormant before overwriting it, so it can spot the
 * one call where dormancy ends. tickParticles chooses between two particle sets, depending on
 * whether the crystal is vulnerable.
 */
package it.callefen.etheria.entities;

import it.callefen.etheria.client.particles.BlockParticleData;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RandomUtils;

import java.awt.Color;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
class EnigmaWitherCrystalClient {
    /**
     * Walks every entity from m_104735_ on the client level and returns the first one whose UUID
     * equals uuid. Returns null when nothing matches; a null uuid also gives null, because the
     * equals call is made on the entity's UUID.
     */
    public static Entity getClientEntity(EnigmaWitherCrystal crystal, UUID uuid) {
        for (Entity e : Minecraft.m_91087_().f_91073_.m_104735_())
            if (e.m_20148_().equals(uuid))
                return e;

        return null;
    }

    /**
     * One burst of 50 Enigma-coloured glowing particles, centred 1.5 above the crystal and spread
     * by 1.5 on each axis.
     */
    public static void triggerTransition(EnigmaWitherCrystal crystal) {
        Element element = Element.ENIGMA;

        ParticleUtils.createParticle(
            crystal.m_9236_(),
            new GlowingParticleData(ElementsUtils.getColorByElement(element), 0.5f, 30, 0.5f),
            crystal.m_20182_().m_82520_(0, 1.5, 0),
            50,
            1.5, 1.5, 1.5,
            0.5
        );
    }

    /**
     * A smaller burst than triggerTransition: 15 particles in a fixed pink with a spread of 0.6,
     * so hits read differently from phase changes.
     */
    public static void hurtClient(EnigmaWitherCrystal crystal) {
        Color color = new Color(255, 100, 255);
        
        ParticleUtils.createParticle(
            crystal.m_9236_(),
            new GlowingParticleData(color, 0.3f, 15, 0.1f),
            crystal.m_20182_().m_82520_(0, 1.5, 0),
            15,
            0.6, 0.6, 0.6,
            0.3
        );
    }

    public static void tickDormantRecovery(EnigmaWitherCrystal crystal) {
        // Fires only on the call where the previous state was dormant and the current one is not.
        // The burst of 100 particles and the sound therefore play once per recovery, not on every
        // call.
        if (crystal.wasDormant && !crystal.isDormant()) {
            ParticleUtils.createParticle(
                crystal.m_9236_(),
                new GlowingParticleData(ElementsUtils.getColorByElement(Element.ENIGMA), 0.5f, 40, 0.5f),
                crystal.m_20182_().m_82520_(0, 1.5, 0),
                100,
                1.5, 1.5, 1.5,
                0.5
            );
            crystal.m_9236_().m_7785_(crystal.m_20185_(), crystal.m_20186_(), crystal.m_20189_(),
                SoundEvents.f_11736_,
                SoundSource.HOSTILE, 2.0F, 1.0F, false);
        }
        
        // Must run after the check above. If the flag were refreshed first, the comparison would
        // always see equal values and the recovery effect would never fire.
        crystal.wasDormant = crystal.isDormant();
    }

    public static void tickDormant(EnigmaWitherCrystal crystal) {
        // Clears the same UUID-keyed zone that tickFog creates, so fog returns once tickFog is
        // called again.
        if (ParticleUtils.FogZoneManager.hasZone(crystal.m_20148_()))
            ParticleUtils.FogZoneManager.removeZone(crystal.m_20148_());
    }

    public static void tickFog(EnigmaWitherCrystal crystal) {
        // The hasZone guard means repeated calls add the zone only once. The position stored is
        // the one the crystal had when the zone was added.
        if (!ParticleUtils.FogZoneManager.hasZone(crystal.m_20148_()))
            ParticleUtils.FogZoneManager.addZone(
                crystal.m_20148_(),
                new ParticleUtils.FogZoneManager.FogZone(
                    crystal.m_20182_(),
                    20f,
                    10f,
                    ElementsUtils.getColorByElement(Element.ENIGMA),
                    crystal.m_9236_().m_46472_()
                )
            );
    }

    public static void tickParticles(EnigmaWitherCrystal crystal) {
        Vec3 center = crystal.m_20182_().m_82520_(0, 1.5, 0);
        
        // Not vulnerable: converging spiral, particles orbiting one per bound node, a periodic arc
        // mesh, and a vortex line to each node. Vulnerable: a periodic sound and three red
        // particles.
        if (!crystal.isVulnerable()) {
            ParticleUtils.drawParticlesToCenterWithSpiral(
                new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.ENIGMA), 
                    RandomUtils.random().nextFloat(0.15f, 0.6f), 
                    50 + RandomUtils.random().nextInt(1, 20), 
                    0.03f),
                Minecraft.m_91087_().f_91073_,
                crystal.m_20182_(),
                center,
                2,
                0.8f, 0.7f, 1.5f,
                0.016f
            );
            
            double radius = 0.75;
            double targetY = center.f_82480_ + 0.4;
            
            int count = 0;

            // Counts the NODE_ACCESSORS slots that hold a UUID; empty slots add no orbiting
            // particle.
            for (EntityDataAccessor<Optional<UUID>> data : EnigmaWitherCrystal.NODE_ACCESSORS) {
                Optional<UUID> currentUuid = crystal.m_20088_().m_135370_(data);

                if(currentUuid.isPresent())
                    count++;
            }
            
            if (count != 0) {
                for (int i = 0; i < count; i++) {
                    // Spaces the particles evenly around the circle. With count 3 the offsets are
                    // 0, 2π/3 and 4π/3, and the whole ring turns 0.15 rad for each unit of
                    // f_19797_.
                    double angleOffset = (i * Math.PI * 2) / count;
                    double angle = crystal.f_19797_ * 0.15 + angleOffset;

                    double px = center.f_82479_ + Math.cos(angle) * radius;
                    double pz = center.f_82481_ + Math.sin(angle) * radius;
                    // All orbiters bob together by up to ±0.4 around targetY.
                    double py = targetY + Math.sin(crystal.f_19797_ * 0.1) * 0.4;

                    // The velocity pulls 5% of the offset back toward the centre. For example, px
                    // = center.x + 0.75 gives vx = -0.0375.
                    double vx = (center.f_82479_ - px) * 0.05f;
                    double vy = (targetY - py) * 0.05f;
                    double vz = (center.f_82481_ - pz) * 0.05f;
                    
                    crystal.m_9236_().m_6493_(new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.ENIGMA), 0.25f, 20, 0.25f),
                            true,
                            px, py, pz,
                            vx, vy, vz
                    );
                    crystal.m_9236_().m_6493_(new BlockParticleData(ElementsUtils.getRandomColorByElement(Element.ENIGMA), 0.15f, 10, 0.15f),
                        true,
                        px, py, pz,
                        vx, vy, vz
                    );
                }
            }

            // Adds one mesh when f_19797_ is a multiple of 10. The random values are drawn here
            // and captured by the lambda, so each mesh keeps its own shape and rotation for its
            // whole life.
            if(crystal.f_19797_ % 10 == 0) {
                double startRad = 2.0 + crystal.m_9236_().f_46441_.m_188500_() * 0.6;
                double targetRad = 0.5 * (0.6 + crystal.m_9236_().f_46441_.m_188500_() * 0.2);
                double rotationAngle = crystal.m_9236_().f_46441_.m_188500_() * Math.PI * 2.0;
                double sliceLength = Math.PI * (0.8 + crystal.m_9236_().f_46441_.m_188500_() * 0.6);

                float zOff = 0.7f + crystal.m_9236_().f_46441_.m_188501_() * 0.2f;
                float xOff = 0.7f + crystal.m_9236_().f_46441_.m_188501_() * 0.15f;

                ParticleUtils.SoftHydroRender.addMesh(new ParticleUtils.SoftHydroRender.WaterMesh(crystal.m_20182_(), new Color(12412385), true, 0.015f,
                    (mesh, progress) -> {
                        mesh.rotation = rotationAngle + progress * 0.6;
                        mesh.arc = sliceLength;
                        mesh.wobbleAmplitude = 0.01;
                        mesh.wobbleFrequency = 1.8;
                        mesh.innerColor = new Color(14327034);
                        mesh.coreThickness = 0.04f;

                        // The radius shrinks with the square root of progress, so it moves fast at
                        // first. With startRad 2.3 and targetRad 0.35, progress 0.25 gives 2.3 −
                        // 1.95 × 0.5 = 1.325, and progress 1 gives 0.35.
                        float radCur = (float)(startRad - (startRad - targetRad) * Math.sqrt(progress));
                        mesh.radiusX = radCur * xOff;
                        mesh.radiusZ = radCur * zOff;
                        // The tail ellipse always sits 1.1 and 0.8 outside the current radii.
                        mesh.tailRadiusX = mesh.radiusX + 1.1f;
                        mesh.tailRadiusZ = mesh.radiusZ + 0.8f;

                        mesh.coreAlpha = 0.75f;
                        mesh.edgeAlpha = 0.37f;
                        mesh.trailAlpha = 0.0f;
                    })
                );
            }

            List<BlightNode> nodes = crystal.getNodes();
            int i = 0;
            // i starts at 1 for the first node, so each node's colour phase is shifted by 0.5 rad
            // from the previous one.
            for (BlightNode node : nodes) {
                i++;
                Vec3 start = crystal.m_20182_().m_82520_(0, 2, 0);
                Vec3 end = node.m_20182_().m_82520_(0, 1, 0);
                float animTime = (crystal.m_9236_().m_46467_() + Minecraft.m_91087_().m_91296_()) * 0.1F;
                // Since sin stays within [-1, 1], wave stays between 0.2 and 0.6.
                float wave = 0.4f - (float) Math.sin(animTime) * 0.2f;

                ParticleUtils.generateVortexPath(
                    crystal.m_9236_(),
                    EnigmaUtils.getEnigmaRedColor(crystal.f_19797_, 0.35f + (float) Math.sin(crystal.f_19797_ * 0.1f + i * 0.5f) * 0.15f),
                    start,
                    end,
                    15,
                    node.m_20148_().getLeastSignificantBits(),
                    wave,
                    0.2f
                );
            }
        } else {
            // Vulnerable branch: the sound plays on each multiple of 30 of f_19797_.
            if (crystal.f_19797_ % 30 == 0) {
                crystal.m_9236_().m_7785_(
                    crystal.m_20185_(), crystal.m_20186_(), crystal.m_20189_(),
                    SoundEvents.f_215762_,
                    SoundSource.HOSTILE,
                    2.0F, 1.2F, false
                );
            }
            
            int spiralCount = 3;
            double baseRadius = 0.65;

            for (int i = 0; i < spiralCount; i++) {
                // The 2π/3 step assumes spiralCount is 3. Changing the count without changing this
                // step would bunch or overlap the particles.
                double angle = crystal.f_19797_ * 0.25 + i * (Math.PI * 2.0 / 3.0);
                double radius = baseRadius + (crystal.random.nextDouble() * 0.15);
                // yOffset ignores i, so all three particles rise and fall together by up to ±1.0.
                double yOffset = Math.sin(crystal.f_19797_ * 0.15) * 1.0;

                double px = center.f_82479_ + Math.cos(angle) * radius;
                double pz = center.f_82481_ + Math.sin(angle) * radius;
                double py = center.f_82480_ + yOffset;

                crystal.m_9236_().m_6493_(
                    new GlowingParticleData(new Color(255, 20, 40), 0.3f, 10, 0),
                    true,
                    px, py, pz,
                    0, 0, 0
                );
            }
        }
    }
}
