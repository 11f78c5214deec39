package it.callefen.etheria.utils;

import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
import it.callefen.etheria.client.particles.GlowingParticleData;

import java.awt.Color;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ParticleUtils {

    // --- Stellar Relic FXs ---

    /**
     * Calm aura around a mob: soft elemental glow orbiting it plus thin smoke.
     */
    public static void drawEthericMobAura(Level level, Vec3 pos, float width, float height, int elem, int tickCount) {
        // Nothing is spawned unless level.f_46443_ is true; the other methods follow the same
        // rule.
        if (!level.f_46443_) return;
        Color primaryColor;
        Color coreColor;
        Color smokeColor;
        // Only 0 and 1 pick their own palette; any other value, negative ones included, uses the
        // third palette.
        if (elem == 0) {
            primaryColor = new Color(255, 110, 30);
            coreColor = new Color(255, 220, 120);
            smokeColor = new Color(150, 40, 15);
        } else if (elem == 1) {
            primaryColor = new Color(90, 215, 255);
            coreColor = new Color(225, 250, 255);
            smokeColor = new Color(110, 190, 235);
        } else {
            primaryColor = new Color(165, 55, 255);
            coreColor = new Color(240, 180, 255);
            smokeColor = new Color(65, 18, 110);
        }
        // Radius is never below 0.45: width 0.6 gives 0.7, while width 0.2 gives 0.4 and is raised
        // to 0.45.
        double orbitRadius = Math.max(0.45, width * 0.75 + 0.25);
        // At 0.16 rad per tick, one full orbit takes about 39 ticks.
        double baseAngle = tickCount * 0.16;
        for (int i = 0; i < 2; i++) {
            // The two motes sit half a turn apart on the circle.
            double angle = baseAngle + i * Math.PI;
            double px = pos.f_82479_ + Math.cos(angle) * orbitRadius;
            double pz = pos.f_82481_ + Math.sin(angle) * orbitRadius;
            // The inner factor stays in 0..1, so the height stays between 0.25 and 0.75 of height;
            // the π offset makes the two motes bob in opposite phase.
            double py = pos.f_82480_ + height * (0.25 + 0.5 * (0.5 + 0.5 * Math.sin(tickCount * 0.12 + i * Math.PI)));
            // (-sin, cos) is the tangent of the orbit, so each mote drifts along its circle at
            // 0.045 per tick.
            double vx = -Math.sin(angle) * 0.045;
            double vz = Math.cos(angle) * 0.045;
            level.m_6493_(new GlowingParticleData(primaryColor, 0.36f, 10, 0f), true, px, py, pz, vx, 0.015, vz);
            level.m_6493_(new GlowingParticleData(coreColor, 0.22f, 7, 0f), true, px, py, pz, vx * 0.6, 0.02, vz * 0.6);
        }
        for (int s = 0; s < 2; s++) {
            double rAngle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double rDist = orbitRadius * (0.35 + level.f_46441_.m_188500_() * 0.65);
            double sx = pos.f_82479_ + Math.cos(rAngle) * rDist;
            double sz = pos.f_82481_ + Math.sin(rAngle) * rDist;
            double sy = pos.f_82480_ + level.f_46441_.m_188500_() * height * 0.85;
            level.m_6493_(new GlowingParticleData(s == 0 ? primaryColor : coreColor, 0.24f, 12, 0f), true, sx, sy, sz,
                    (level.f_46441_.m_188500_() - 0.5) * 0.015, 0.030 + level.f_46441_.m_188500_() * 0.025,
                    (level.f_46441_.m_188500_() - 0.5) * 0.015);
        }
        // Smoke is emitted only on every sixth tick to keep it thin.
        if (tickCount % 6 == 0) {
            double sAngle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double sR = orbitRadius * 0.5;
            level.m_6493_(new GlowSmokeParticleData(smokeColor.getRGB(), 0.42f, 20, 0f, 2.2f, false, true, false),
                    true,
                    pos.f_82479_ + Math.cos(sAngle) * sR,
                    pos.f_82480_ + height * 0.2,
                    pos.f_82481_ + Math.sin(sAngle) * sR,
                    -Math.sin(sAngle) * 0.02, 0.025, Math.cos(sAngle) * 0.02);
        }
    }

    /** One-shot elemental ether strike FX. */
    public static void drawEthericStrike(Level level, Vec3 pos, int elem) {
        if (!level.f_46443_) return;
        // coreColor is captured by the mesh lambda, so each branch must assign it exactly once; a
        // second assignment would stop it being effectively final.
        Color primaryColor;
        Color coreColor;
        Color smokeColor;
        if (elem == 0) {
            primaryColor = new Color(255, 95, 25);
            coreColor = new Color(255, 230, 140);
            smokeColor = new Color(160, 45, 15);
        } else if (elem == 1) {
            primaryColor = new Color(80, 210, 255);
            coreColor = new Color(230, 252, 255);
            smokeColor = new Color(135, 210, 245);
        } else {
            primaryColor = new Color(175, 55, 255);
            coreColor = new Color(245, 195, 255);
            smokeColor = new Color(75, 20, 125);
        }
        SoftHydroRender.WaterMesh pulse = new SoftHydroRender.WaterMesh(pos, primaryColor, true, 0.08f,
                (mesh, prog) -> {
                    mesh.arc = Math.PI * 2.0;
                    mesh.radiusX = 0.20f + prog * 1.25f;
                    mesh.radiusZ = 0.20f + prog * 1.25f;
                    mesh.tailRadiusX = mesh.radiusX + 0.35f;
                    mesh.tailRadiusZ = mesh.radiusZ + 0.35f;
                    mesh.innerColor = coreColor;
                    mesh.coreThickness = 0.14f;
                    mesh.rotation = prog * 3.0;
                    // Both alphas reach 0 when prog is 1, where the radius has grown from 0.20 to
                    // 1.45.
                    mesh.coreAlpha = 0.9f * (1f - prog);
                    mesh.edgeAlpha = 0.5f * (1f - prog);
                });
        SoftHydroRender.addMesh(pulse);
        for (int i = 0; i < 14; i++) {
            double theta = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double phi = (level.f_46441_.m_188500_() - 0.5) * Math.PI;
            double speed = 0.10 + level.f_46441_.m_188500_() * 0.12;
            // cos·cos, sin, sin·cos is a unit vector, so speed alone sets the magnitude; vy adds
            // 0.03 on top.
            double vx = Math.cos(theta) * Math.cos(phi) * speed;
            double vy = Math.sin(phi) * speed + 0.03;
            double vz = Math.sin(theta) * Math.cos(phi) * speed;
            // i % 3 == 0 gives 5 of the 14 sparks the core color.
            level.m_6493_(new GlowingParticleData(i % 3 == 0 ? coreColor : primaryColor,
                    0.35f + level.f_46441_.m_188501_() * 0.18f, 10, 0f),
                    true, pos.f_82479_, pos.f_82480_, pos.f_82481_, vx, vy, vz);
        }
        for (int i = 0; i < 6; i++) {
            // Six smoke puffs, 60° apart.
            double angle = (Math.PI * 2.0 * i) / 6.0;
            level.m_6493_(new GlowSmokeParticleData(smokeColor.getRGB(), 0.50f, 18, 0f, 2.4f, false, true, false),
                    true, pos.f_82479_, pos.f_82480_, pos.f_82481_, Math.cos(angle) * 0.07, 0.03, Math.sin(angle) * 0.07);
        }
    }

    /** Burst FX when a stellar relic drops. Stars scale intensity. */
    public static void drawRelicDropBurst(Level level, Vec3 pos, int stars, boolean paradoxical) {
        if (!level.f_46443_) return;
        Color[] palette = getRelicColors(stars, paradoxical);
        Color primary = palette[0];
        Color core = palette[1];
        Color accent = palette[2];
        if (stars >= 3 || paradoxical) {
            // stars 3 gives maxR 2.55, so the ring ends at radius 2.80.
            float maxR = 1.20f + stars * 0.45f;
            SoftHydroRender.WaterMesh shockwave = new SoftHydroRender.WaterMesh(pos, primary, true, 0.045f,
                    (mesh, prog) -> {
                        mesh.arc = Math.PI * 2.0;
                        mesh.wobbleAmplitude = 0.05;
                        mesh.wobbleFrequency = 5.0;
                        mesh.radiusX = 0.25f + prog * maxR;
                        mesh.radiusZ = 0.25f + prog * maxR;
                        mesh.tailRadiusX = mesh.radiusX + 0.50f;
                        mesh.tailRadiusZ = mesh.radiusZ + 0.50f;
                        mesh.innerColor = core;
                        mesh.coreThickness = 0.16f;
                        mesh.rotation = prog * 2.5;
                        mesh.coreAlpha = 0.90f * (1f - prog);
                        mesh.edgeAlpha = 0.55f * (1f - prog);
                    });
            SoftHydroRender.addMesh(shockwave);
        }
        // stars 5 gives 54 sparks; stars of -2 or less give none.
        int count = 14 + stars * 8;
        for (int i = 0; i < count; i++) {
            // Even spacing around the circle, with a small jitter so the ring looks uneven.
            double angle = (Math.PI * 2.0 * i) / count + (level.f_46441_.m_188500_() - 0.5) * 0.35;
            double speed = 0.08 + level.f_46441_.m_188500_() * (0.08 + stars * 0.03);
            double vy = 0.08 + level.f_46441_.m_188500_() * (0.12 + stars * 0.04);
            // The i % 4 test wins first, so indices like 0 and 12 stay core even when paradoxical;
            // accent only shows on multiples of 3 that are not multiples of 4.
            Color col = (i % 4 == 0) ? core : (paradoxical && i % 3 == 0 ? accent : primary);
            level.m_6493_(new GlowingParticleData(col,
                    0.35f + stars * 0.06f, 18 + level.f_46441_.m_188503_(10), 0.008f),
                    true, pos.f_82479_, pos.f_82480_ + 0.10, pos.f_82481_,
                    Math.cos(angle) * speed, vy, Math.sin(angle) * speed);
        }
        int smokeCount = 6 + stars * 2;
        for (int i = 0; i < smokeCount; i++) {
            double angle = (Math.PI * 2.0 * i) / smokeCount;
            double speed = 0.05 + level.f_46441_.m_188500_() * 0.06;
            level.m_6493_(new GlowSmokeParticleData(primary.getRGB(), 0.55f + stars * 0.08f, 24, 0f, 2.5f, false, true, false),
                    true, pos.f_82479_, pos.f_82480_ + 0.10, pos.f_82481_,
                    Math.cos(angle) * speed, 0.025, Math.sin(angle) * speed);
        }
        // Higher-tier or paradoxical relics also spawn rising ether streams.
        if (stars >= 4 || paradoxical) {
            // Paradoxical drops below 4 stars still get 2 streams, with a height of 2.6 + 0.6 ·
            // stars.
            int streams = stars >= 5 ? 4 : 2;
            double height = 2.6 + stars * 0.6;
            for (int i = 0; i < streams; i++) {
                // Streams are spread evenly in phase; when paradoxical, odd-numbered streams use
                // the accent color.
                double phase = (Math.PI * 2.0 * i) / streams;
                EtherStream stream = new EtherStream(
                        pos,
                        pos.m_82520_(0, height, 0),
                        paradoxical && (i % 2 == 1) ? accent : primary,
                        core,
                        1.20f,
                        0.05f,
                        14.0f,
                        22,
                        0.15f,
                        0.95f,
                        EtherStreamPaths.dnaPath(0.35 + stars * 0.05, 1.8, phase),
                        level.m_46472_()
                );
                EtherStream.StreamManager.spawn(stream);
            }
        }
    }

    /** Relic beam FX, animated by tick count. */
    public static void drawRelicBeam(Level level, Vec3 pos, int stars, boolean paradoxical, int tickCount) {
        if (!level.f_46443_) return;
        Color[] palette = getRelicColors(stars, paradoxical);
        Color primary = palette[0];
        Color core = palette[1];
        Color accent = palette[2];
        // stars 5 gives a 7.05 high beam built from 26 particles, since the loop includes both
        // ends (t = 0 and t = 1).
        double beamHeight = 2.8 + stars * 0.85;
        int steps = 10 + stars * 3;
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            double yOff = t * beamHeight;
            double jitterX = (level.f_46441_.m_188500_() - 0.5) * 0.06;
            double jitterZ = (level.f_46441_.m_188500_() - 0.5) * 0.06;
            // Particles shrink toward the top to 35% of their base size.
            float size = (float) ((0.32f + stars * 0.05f) * (1.0 - t * 0.65));
            Color col = (i % 3 == 0) ? core : primary;
            level.m_6493_(new GlowingParticleData(col, size, 8, 0f), true,
                    pos.f_82479_ + jitterX, pos.f_82480_ + 0.15 + yOff, pos.f_82481_ + jitterZ,
                    0.0, 0.045 + stars * 0.008, 0.0);
        }
        // The ring turns at 0.12 rad per tick, with points spaced evenly.
        int ringPoints = 4 + stars;
        double ringRadius = 0.35 + stars * 0.06;
        double rot = tickCount * 0.12;
        for (int i = 0; i < ringPoints; i++) {
            double ang = rot + (Math.PI * 2.0 * i) / ringPoints;
            double rx = pos.f_82479_ + Math.cos(ang) * ringRadius;
            double rz = pos.f_82481_ + Math.sin(ang) * ringRadius;
            level.m_6493_(new GlowingParticleData(paradoxical && (i % 2 == 0) ? accent : primary, 0.26f, 8, 0f),
                    true, rx, pos.f_82480_ + 0.12, rz,
                    -Math.sin(ang) * 0.03, 0.015, Math.cos(ang) * 0.03);
        }
        if (stars >= 3 || paradoxical) {
            // Integer division: stars 3 gives 3 motes and stars 5 gives 4.
            int spiralMotes = 2 + stars / 2;
            for (int i = 0; i < spiralMotes; i++) {
                // Each mote climbs once every 1 / 0.035 ≈ 28.6 ticks and wraps to the bottom; the
                // i / spiralMotes offset spreads them evenly along the climb.
                double t = (tickCount * 0.035 + i / (double) spiralMotes) % 1.0;
                // Two full turns per climb, while the radius narrows to 40% at the top.
                double ang = t * Math.PI * 4.0 + tickCount * 0.1;
                double r = (0.35 + stars * 0.04) * (1.0 - t * 0.6);
                level.m_6493_(new GlowingParticleData(paradoxical && (i % 2 == 1) ? accent : core, 0.30f, 10, 0f),
                        true, pos.f_82479_ + Math.cos(ang) * r, pos.f_82480_ + 0.20 + t * beamHeight * 0.9, pos.f_82481_ + Math.sin(ang) * r,
                        0.0, 0.03, 0.0);
            }
        }
        // Smoke is emitted each tick in alternating 4-tick windows (0–3 on, 4–7 off).
        if ((tickCount / 4) % 2 == 0) {
            double mAng = level.f_46441_.m_188500_() * Math.PI * 2.0;
            level.m_6493_(new GlowSmokeParticleData(primary.getRGB(), 0.45f + stars * 0.06f, 20, 0f, 2.3f, false, true, false),
                    true, pos.f_82479_ + Math.cos(mAng) * 0.2, pos.f_82480_ + 0.12, pos.f_82481_ + Math.sin(mAng) * 0.2,
                    -Math.sin(mAng) * 0.02, 0.02, Math.cos(mAng) * 0.02);
        }
        // (tickCount / 4) % 5 == 0 holds on four consecutive ticks out of every 20 (0–3, 20–23,
        // …), so each window adds four floor rings and, when the inner check passes, eight
        // ribbons.
        if ((stars >= 4 || paradoxical) && (tickCount / 4) % 5 == 0) {
            SoftHydroRender.WaterMesh floorRing = new SoftHydroRender.WaterMesh(pos, primary, true, 0.04f,
                    (mesh, prog) -> {
                        mesh.arc = Math.PI * 2.0;
                        mesh.radiusX = 0.25f + prog * (0.70f + stars * 0.15f);
                        mesh.radiusZ = 0.25f + prog * (0.70f + stars * 0.15f);
                        mesh.tailRadiusX = mesh.radiusX + 0.25f;
                        mesh.tailRadiusZ = mesh.radiusZ + 0.25f;
                        mesh.innerColor = core;
                        mesh.coreThickness = 0.10f;
                        mesh.rotation = prog * 2.0;
                        mesh.coreAlpha = 0.75f * (1f - prog);
                        mesh.edgeAlpha = 0.35f * (1f - prog);
                    });
            SoftHydroRender.addMesh(floorRing);

            if (stars >= 5 || paradoxical) {
                for (int s = 0; s < 2; s++) {
                    double phase = tickCount * 0.10 + s * Math.PI;
                    EtherStream ribbon = new EtherStream(
                            pos.m_82520_(0, 0.10, 0),
                            pos.m_82520_(0, beamHeight * 0.85, 0),
                            paradoxical && s == 1 ? accent : primary,
                            core,
                            1.00f,
                            0.045f,
                            14.0f,
                            20,
                            0.15f,
                            0.90f,
                            EtherStreamPaths.dnaPath(0.28, 1.5, phase),
                            level.m_46472_()
                    );
                    EtherStream.StreamManager.spawn(ribbon);
                }
            }
        }
    }

    /**
     * Returns primary, core and accent in that order. Star counts outside 2..5 get the pale
     * default. Accent equals core unless paradoxical.
     */
    private static Color[] getRelicColors(int stars, boolean paradoxical) {
        Color primary;
        Color core;
        switch (stars) {
            case 2 -> {
                primary = new Color(85, 255, 130);
                core = new Color(205, 255, 220);
            }
            case 3 -> {
                primary = new Color(55, 170, 255);
                core = new Color(200, 240, 255);
            }
            case 4 -> {
                primary = new Color(185, 65, 255);
                core = new Color(240, 195, 255);
            }
            case 5 -> {
                primary = new Color(255, 200, 50);
                core = new Color(255, 250, 205);
            }
            default -> {
                primary = new Color(220, 230, 255);
                core = new Color(255, 255, 255);
            }
        }
        Color accent = paradoxical ? new Color(255, 45, 145) : core;
        return new Color[] {primary, core, accent};
    }

}
