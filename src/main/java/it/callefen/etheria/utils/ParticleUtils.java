package it.callefen.etheria.utils;

import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
import it.callefen.ethecore.utils.RandomUtils;
import it.callefen.etheria.client.handlers.ClientTickHandler;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;

import java.awt.Color;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Static helpers that spawn client-side particle effects for mirror discs, bounces and chains,
 * ocean maelstrom and geyser effects, ether transfers and idle glow.
 */
public class ParticleUtils {

    /**
     * Draws a spinning disc facing the velocity: a bright centre, a four-point outer ring, inner
     * segments, a blinking flash and a short trail behind it.
     */
    public static void drawMirrorDisc(Level level, Vec3 pos, Vec3 velocity, int tickCount) {
        // Only acts when level.f_46443_ is set; otherwise nothing spawns.
        if (!level.f_46443_) return;

        // A near-zero velocity falls back to +X, so a disc that isn't moving still gets a stable
        // frame instead of an undefined direction.
        Vec3 forward = velocity.m_82556_() > 0.001 ? velocity.m_82541_() : new Vec3(1.0, 0.0, 0.0);
        // Built as (-z, 0, x), this vector is perpendicular to forward in the horizontal plane. A
        // nearly vertical forward leaves it almost zero, hence the fallback below.
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_).m_82541_();
        if (right.m_82556_() < 0.01) right = new Vec3(1.0, 0.0, 0.0);
        Vec3 up = forward.m_82537_(right).m_82541_();

        double spin = tickCount * 0.75;
        double radius = 0.52d;

        // centro luminoso
        level.m_6493_(new GlowingParticleData(Color.WHITE, 0.65f, 3, 0.0f),
                true, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0, 0.0, 0.0);

        // ring esterno + micro segmenti interni
        for (int i = 0; i < 4; i++) {
            // Four ring points sit 90° apart. The whole ring turns 0.75 rad per tick.
            double ang = spin + i * (Math.PI / 2.0);

            Vec3 edge = right.m_82490_(Math.cos(ang) * radius)
                    .m_82549_(up.m_82490_(Math.sin(ang) * radius));
            Vec3 pt = pos.m_82549_(edge);
            level.m_6493_(new GlowingParticleData(new Color(210, 245, 255), 0.42f, 4, 0.0f),
                    true, pt.f_82479_, pt.f_82480_, pt.f_82481_, 0.0, 0.0, 0.0);

            // The inner segments are offset 45° from the ring points and sit at 45% of the radius
            // (0.234).
            double midAng = ang + (Math.PI / 4.0);
            Vec3 mid = right.m_82490_(Math.cos(midAng) * (radius * 0.45))
                    .m_82549_(up.m_82490_(Math.sin(midAng) * (radius * 0.45)));
            Vec3 midPt = pos.m_82549_(mid);
            level.m_6493_(new GlowingParticleData(new Color(110, 215, 255), 0.35f, 4, 0.0f),
                    true, midPt.f_82479_, midPt.f_82480_, midPt.f_82481_, 0.0, 0.0, 0.0);
        }

        // flash intermittente
        if ((tickCount % 2) == 0) {
            // The centre flash fires only on even ticks, which gives a blinking effect.
            level.m_6493_(new GlowingParticleData(Color.WHITE, 0.85f, 2, 0.0f),
                    true, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0, 0.0, 0.0);
        }

        // scia direzionale leggera
        Vec3 back = forward.m_82490_(-0.15);
        level.m_6493_(new GlowingParticleData(new Color(170, 235, 255), 0.30f, 8, 0.0f),
                true, pos.f_82479_ + back.f_82479_, pos.f_82480_ + back.f_82480_, pos.f_82481_ + back.f_82481_,
                -forward.f_82479_ * 0.04, -forward.f_82480_ * 0.04, -forward.f_82481_ * 0.04);
    }

    /**
     * Draws a 16-point ring in the plane perpendicular to normal, plus shards thrown along the
     * normal.
     */
    public static void drawMirrorBounce(Level level, Vec3 pos, Vec3 normal) {
        if (!level.f_46443_) return;

        // When the normal is nearly vertical the helper axis switches from vertical to +X, so the
        // two in-plane axes derived from it do not collapse.
        Vec3 up = Math.abs(normal.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 planeX = normal.m_82537_(up).m_82541_();
        Vec3 planeY = normal.m_82537_(planeX).m_82541_();

        int points = 16;
        for (int i = 0; i < points; i++) {
            // There are 16 points 22.5° apart. They drift outward in the plane and lift along the
            // normal's Y.
            double ang = (Math.PI * 2.0 * i) / points;
            double cos = Math.cos(ang);
            double sin = Math.sin(ang);

            Vec3 ringVec = planeX.m_82490_(cos * 0.45).m_82549_(planeY.m_82490_(sin * 0.45));
            Vec3 pPos = pos.m_82549_(ringVec);

            level.m_6493_(
                    new GlowingParticleData(Color.WHITE, 0.45f, 8, 0.0f),
                    true,
                    pPos.f_82479_, pPos.f_82480_, pPos.f_82481_,
                    cos * 0.08, normal.f_82480_ * 0.04, sin * 0.08
            );

            // Every other point adds a faster spark pushed along the normal, giving 8 extra
            // sparks.
            if (i % 2 == 0) {
                level.m_6493_(
                        new GlowingParticleData(new Color(140, 220, 255), 0.38f, 10, 0.0f),
                        true,
                        pPos.f_82479_, pPos.f_82480_, pPos.f_82481_,
                        cos * 0.14 + normal.f_82479_ * 0.1, sin * 0.14 + normal.f_82480_ * 0.1, normal.f_82481_ * 0.1
                );
            }
        }

        // Eight item-break shards leave along the normal at 0.20, each axis jittered by ±0.175.
        for (int s = 0; s < 8; s++) {
            double rx = (level.f_46441_.m_188500_() - 0.5) * 0.35;
            double ry = (level.f_46441_.m_188500_() - 0.5) * 0.35;
            double rz = (level.f_46441_.m_188500_() - 0.5) * 0.35;

            level.m_6493_(
                    new ItemParticleOption(
                            ParticleTypes.f_123752_,
                            new ItemStack(Items.f_41980_)
                    ),
                    true,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    normal.f_82479_ * 0.20 + rx,
                    normal.f_82480_ * 0.20 + ry,
                    normal.f_82481_ * 0.20 + rz
            );
        }
    }

    /**
     * Places glowing points evenly from start to end.
     */
    public static void drawMirrorChain(Level level, Vec3 start, Vec3 end) {
        if (!level.f_46443_) return;

        double dist = start.m_82554_(end);
        // There are at least 4 steps and roughly 4 per block. A 3-block chain gives 12 steps and
        // 13 points, because the loop includes both ends.
        int steps = Math.max(4, (int)(dist * 4));
        end.m_82546_(start).m_82541_();

        for (int i = 0; i <= steps; i++) {
            double t = i / (double)steps;
            Vec3 pt = start.m_165921_(end, t);

            level.m_6493_(
                    new GlowingParticleData(new Color(220, 250, 255), 0.38f, 6, 0.0f),
                    true,
                    pt.f_82479_, pt.f_82480_, pt.f_82481_,
                    0.0, 0.0, 0.0
            );

            // Every third point, starting at the start point, gets a brighter white overlay.
            if (i % 3 == 0) {
                level.m_6493_(
                        new GlowingParticleData(Color.WHITE, 0.45f, 4, 0.0f),
                        true,
                        pt.f_82479_, pt.f_82480_, pt.f_82481_,
                        0.0, 0.0, 0.0
                );
            }
        }
    }

    /**
     * Spinning vortex of spiral arms, a rim ring, falling bubbles and mist, with water meshes
     * refreshed periodically.
     */
    public static void drawOceanMaelstrom(Level level, Vec3 center, double radius, int tickCount) {
        if (!level.f_46443_) return;

        // The two meshes are queued only once every 22 ticks, on ticks where the remainder is 1.
        // The particle loops below run on every call.
        if (tickCount % 22 == 1) {
            SoftHydroRender.WaterMesh funnelMesh = new SoftHydroRender.WaterMesh(
                    center, new Color(30, 115, 210), false, 0.045f,
                    (mesh, prog) -> {
                        mesh.arc = Math.PI * 2;
                        mesh.wobbleAmplitude = 0.14;
                        mesh.wobbleFrequency = 5.0;
                        // The funnel narrows to 75% of radius as prog reaches 1.
                        mesh.radiusX = (float)(radius * (1.0 - prog * 0.25));
                        mesh.radiusZ = (float)(radius * (1.0 - prog * 0.25));
                        mesh.innerColor = new Color(220, 250, 255);
                        mesh.coreThickness = 0.16f;
                        // altezza che si assottiglia verso l'alto
                        mesh.mainHeight = 2.5f * (1.0f - (float)Math.pow(prog, 1.8));
                        mesh.trailHeight = mesh.mainHeight - 1.3f;
                        mesh.rotation = prog * 4.0;
                        mesh.coreAlpha = 0.85f * (1.0f - prog * 0.4f);
                        mesh.edgeAlpha = 0.50f * (1.0f - prog * 0.4f);
                        mesh.trailAlpha = 0.12f;
                    }
            );
            SoftHydroRender.addMesh(funnelMesh);

            // Mesh base vortice (anello orizzontale sul fondo)
            SoftHydroRender.WaterMesh floorMesh = new SoftHydroRender.WaterMesh(
                    center, new Color(20, 75, 160), true, 0.045f,
                    (mesh, prog) -> {
                        mesh.arc = Math.PI * 2;
                        mesh.wobbleAmplitude = 0.09;
                        mesh.wobbleFrequency = 4.0;
                        mesh.radiusX = (float)(radius * 0.9);
                        mesh.radiusZ = (float)(radius * 0.9);
                        mesh.tailRadiusX = (float)(radius * 1.15);
                        mesh.tailRadiusZ = (float)(radius * 1.15);
                        mesh.innerColor = new Color(190, 245, 255);
                        mesh.coreThickness = 0.22f;
                        // The floor ring turns with the opposite sign and slightly faster than the
                        // funnel (4.5 against 4.0), so the two layers counter-rotate.
                        mesh.rotation = -prog * 4.5;
                        mesh.coreAlpha = 0.80f * (1.0f - prog * 0.35f);
                        mesh.edgeAlpha = 0.40f * (1.0f - prog * 0.35f);
                    }
            );
            SoftHydroRender.addMesh(floorMesh);
        }

        for (int arm = 0; arm < 4; arm++) {
            double armOffset = arm * ((Math.PI * 2.0) / 4.0);
            for (int s = 1; s <= 8; s++) {
                double rNorm = s / 8.0;
                double r = radius * rNorm;
                // The angle advances 0.22 rad per tick, and the arm twists 2.8π from centre to
                // rim. The outermost sample therefore trails the innermost by 1.4 turns.
                double angle = tickCount * 0.22 + (rNorm * Math.PI * 2.8) + armOffset;

                double px = center.f_82479_ + Math.cos(angle) * r;
                double pz = center.f_82481_ + Math.sin(angle) * r;
                // Height grows with rNorm^1.7: the inner sample sits about 0.15 above the centre,
                // and the rim sample about 2.48 above it.
                double py = center.f_82480_ + 0.08 + Math.pow(rNorm, 1.7) * 2.4;

                double inSpeed = 0.14;
                // The swirl is fastest near the centre (0.58 at rNorm 0) and slows to 0.32 at the
                // rim.
                double spinSpeed = 0.32 + (1.0 - rNorm) * 0.26;
                // The velocity is an inward radial pull at inSpeed plus a tangential swirl at
                // spinSpeed. Swapping the sin and cos terms would reverse the spin or push
                // particles outward.
                double vx = -Math.cos(angle) * inSpeed - Math.sin(angle) * spinSpeed;
                double vz = -Math.sin(angle) * inSpeed + Math.cos(angle) * spinSpeed;
                double vy = -0.04;

                Color particleColor = s % 2 == 0
                        ? new Color(220, 250, 255)
                        : ElementsUtils.getRandomColorByElement(Element.HYDRO);

                level.m_6493_(new GlowingParticleData(particleColor, 0.52f, 12, 0.0f),
                        true, px, py, pz, vx, vy, vz);

                if (s % 3 == 0) {
                    level.m_6493_(ParticleTypes.f_123769_,
                            true, px, py + 0.1, pz, vx * 0.5, 0.12, vz * 0.5);
                }
                if (s % 4 == 0) {
                    level.m_6493_(ParticleTypes.f_123795_,
                            true, px, py, pz, vx * 0.25, 0.06, vz * 0.25);
                }
            }
        }

        int rimCount = 20;
        for (int i = 0; i < rimCount; i++) {
            double rimAngle = (Math.PI * 2.0 * i) / rimCount + tickCount * 0.08;
            double rx = center.f_82479_ + Math.cos(rimAngle) * radius;
            double rz = center.f_82481_ + Math.sin(rimAngle) * radius;
            // The rim floats at 2.4 ± 0.25, matching the top of the spiral arms. Adding i gives
            // each point its own bob phase.
            double ry = center.f_82480_ + 2.4 + Math.sin(tickCount * 0.25 + i) * 0.25;

            level.m_6493_(new GlowingParticleData(new Color(160, 230, 255), 0.45f, 8, 0.0f),
                    true, rx, ry, rz, -Math.sin(rimAngle) * 0.18, 0.06, Math.cos(rimAngle) * 0.18);

            if (i % 5 == 0) {
                level.m_6493_(ParticleTypes.f_123795_,
                        true, rx, ry - 0.15, rz, 0.0, 0.08, 0.0);
            }
        }

        // Bolle in caduta nel fondo (piu spesse)
        for (int c = 0; c < 6; c++) {
            double cAngle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            // Bubbles fall within 0.15 to 0.9 of the centre, independent of radius.
            double cR = 0.15 + level.f_46441_.m_188500_() * 0.75;
            double cx = center.f_82479_ + Math.cos(cAngle) * cR;
            double cz = center.f_82481_ + Math.sin(cAngle) * cR;
            level.m_6493_(new GlowingParticleData(new Color(235, 255, 255), 0.60f, 8, 0.0f),
                    true, cx, center.f_82480_ + 0.18, cz, -Math.sin(cAngle) * 0.4, -0.16, Math.cos(cAngle) * 0.4);
        }

        if (tickCount % 2 == 0) {
            double mistAngle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            // Mist starts between 0.5 and 0.5 + 0.8·radius from the centre and drifts inward.
            double mistR = 0.5 + level.f_46441_.m_188500_() * (radius * 0.8);
            level.m_6493_(
                    new GlowSmokeParticleData(new Color(185, 240, 255).getRGB(), 0.70f, 24, 0.0f, 2.7f, false, true, true),
                    true,
                    center.f_82479_ + Math.cos(mistAngle) * mistR,
                    center.f_82480_ + 0.15,
                    center.f_82481_ + Math.sin(mistAngle) * mistR,
                    -Math.cos(mistAngle) * 0.09,
                    0.05,
                    -Math.sin(mistAngle) * 0.09
            );
        }
    }

    public static void drawMaelstromHealStream(Level level, Vec3 from, Vec3 to) {
        if (!level.f_46443_) return;

        EtherStream stream = new EtherStream(
                from,
                to,
                new Color(50, 150, 230),
                new Color(210, 250, 255),
                1.6f,
                0.08f,
                18.0f,
                22,
                0.2f,
                1.0f,
                EtherStreamPaths.wavePath(0.35, 2.0),
                level.m_46472_()
        );
        EtherStream.StreamManager.spawn(stream);

        for (int i = 0; i < 14; i++) {
            // t runs from 0 to 13/14, so no mote lands exactly on `to`. The sine lift peaks at 0.8
            // at the midpoint.
            double t = i / 14.0;
            Vec3 pt = from.m_165921_(to, t)
                    .m_82520_((level.f_46441_.m_188500_() - 0.5) * 0.4,
                         Math.sin(t * Math.PI) * 0.8,
                         (level.f_46441_.m_188500_() - 0.5) * 0.4);
            level.m_6493_(new GlowingParticleData(new Color(190, 245, 255), 0.35f, 10, 0.0f),
                    true, pt.f_82479_, pt.f_82480_, pt.f_82481_, 0.0, 0.02, 0.0);
        }
    }

    /**
     * One-shot radial burst of glow and smoke around the centre.
     */
    public static void drawMaelstromGeyser(Level level, Vec3 center, double radius) {
        if (!level.f_46443_) return;

        // 90 particles are spread 4° apart, with random outward speed from 0.55 to 1.2. Every
        // second one also emits smoke, giving 45 puffs.
        int blastCount = 90;
        for (int i = 0; i < blastCount; i++) {
            double angle = (Math.PI * 2.0 * i) / blastCount;
            double speed = 0.55 + level.f_46441_.m_188500_() * 0.65;
            double vx = Math.cos(angle) * speed;
            double vz = Math.sin(angle) * speed;

            level.m_6493_(new GlowingParticleData(new Color(120, 215, 255), 0.85f, 26, 0.0f),
                    true, center.f_82479_, center.f_82480_ + 0.3, center.f_82481_, vx, 0.32, vz);

            if (i % 2 == 0) {
                level.m_6493_(
                        new GlowSmokeParticleData(new Color(185, 240, 255).getRGB(), 0.95f, 32, 0.02f, 2.8f, false, true, true),
                        true,
                        center.f_82479_, center.f_82480_ + 0.25, center.f_82481_,
                        vx * 0.7, 0.16, vz * 0.7
                );
            }
        }
    }

    /**
     * Uses the client's current level and returns silently when there is none. Spawns three helix
     * strands, a core beam and a few motes.
     */
    public static void animateEtherTransfer(Vec3 from, Vec3 to, Color coreColor) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        Vec3 dir = to.m_82546_(from);
        double dist = dir.m_82553_();
        // Endpoints closer than 0.05 draw nothing. This keeps the streams and the direction-based
        // drift off a degenerate segment.
        if (dist < 0.05) return;

        Color bright = ColorUtils.lightenColor(coreColor, 0.55f);

        Color color = ElementsUtils.getRandomColorByElement(Element.ETHER);

        int strands = 3;
        // The helix amplitude grows with distance but is capped at 0.55. A distance of 2 gives
        // 0.46, and the cap is reached at about 2.64 blocks.
        double amplitude = Math.min(0.55, 0.18 + dist * 0.14);

        for (int i = 0; i < strands; i++) {
            // Three strands sit 120° apart. The phase shifts 0.03 rad per client tick, so
            // consecutive transfers twist differently.
            double phase = Math.PI * 2.0 * i / strands + ClientTickHandler.clientTickCount * 0.03;
            EtherStreamPaths.StreamPath path =
                    EtherStreamPaths.dnaPath(amplitude, 0.6, phase);

            EtherStream stream = new EtherStream(
                    from, to,
                    color, bright,
                    1.0f, 0.045f, 14.0f,
                    30, 0f, 0.75f,
                    path,
                    level.m_46472_()
            );
            EtherStream.StreamManager.spawn(stream);
        }

        EtherStream coreBeam = new EtherStream(
                from, to,
                color, bright,
                1.2f, 0.03f, 16.0f,
                26, 0f, 0.9f,
                null,
                level.m_46472_()
        );
        EtherStream.StreamManager.spawn(coreBeam);

        // A single mote spawns at a random point along the segment, jittered ±0.04 per axis.
        double randomed = Math.random();
        Vec3 centerPoint = from.m_165921_(to, randomed);
        double spread = 0.08;
        level.m_6493_(
                new GlowingParticleData(color, 0.035f, 14, 0.002f),
                true,
                centerPoint.f_82479_ + (Math.random() - 0.5) * spread,
                centerPoint.f_82480_ + (Math.random() - 0.5) * spread,
                centerPoint.f_82481_ + (Math.random() - 0.5) * spread,
                dir.f_82479_ * 0.01, dir.f_82480_ * 0.01, dir.f_82481_ * 0.01
        );

        // Each endpoint has an independent 40% chance of a small sparkle.
        if (Math.random() < 0.4) {
            double angle = Math.random() * Math.PI * 2;
            double r = 0.15;
            level.m_6493_(
                    new GlowingParticleData(bright, 0.05f, 18, 0.003f),
                    true,
                    from.f_82479_ + Math.cos(angle) * r,
                    from.f_82480_ + 0.05,
                    from.f_82481_ + Math.sin(angle) * r,
                    0, 0.012, 0
            );
        }

        if (Math.random() < 0.4) {
            double angle = Math.random() * Math.PI * 2;
            double r = 0.12;
            level.m_6493_(
                    new GlowingParticleData(coreColor, 0.045f, 16, 0.002f),
                    true,
                    to.f_82479_ + Math.cos(angle) * r,
                    to.f_82480_ + (Math.random() - 0.5) * 0.1,
                    to.f_82481_ + Math.sin(angle) * r,
                    0, 0.006, 0
            );
        }
    }

    /**
     * Ambient effect below and around centerPos, using the client's current level.
     */
    public static void animateIdle(Vec3 centerPos) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        Color cyanGlow = ElementsUtils.getColorByElement(Element.ETHER);
        Color goldDust = ElementsUtils.getRandomColorByElement(Element.SOURCE);
        Color deepCyanSmoke = ElementsUtils.getRandomColorByElement(Element.ETHER);

        double bottomY = centerPos.f_82480_ - 0.22;

        // The three idle effects roll independently, at 45%, 60% and 25%. A call may spawn none,
        // some or all of them.
        if (RandomUtils.random().nextFloat() < 0.45f) {
            double rx = (RandomUtils.random().nextDouble() - 0.5) * 0.62;
            double rz = (RandomUtils.random().nextDouble() - 0.5) * 0.62;
            // Smoke sinks slowly, between 0.005 and 0.013 per tick.
            double vy = -0.005 - RandomUtils.random().nextDouble() * 0.008;

            level.m_6493_(
                    new GlowSmokeParticleData(
                            deepCyanSmoke.getRGB(),
                            0.16f + RandomUtils.random().nextFloat() * 0.08f,
                            22,
                            0.03f,
                            3.0f,
                            false,
                            true,
                            false
                    ),
                    true,
                    centerPos.f_82479_ + rx,
                    bottomY,
                    centerPos.f_82481_ + rz,
                    (RandomUtils.random().nextDouble() - 0.5) * 0.012,
                    vy,
                    (RandomUtils.random().nextDouble() - 0.5) * 0.012
            );
        }

        if (RandomUtils.random().nextFloat() < 0.6f) {
            double rx = (RandomUtils.random().nextDouble() - 0.5) * 0.28;
            double rz = (RandomUtils.random().nextDouble() - 0.5) * 0.28;
            boolean isGold = RandomUtils.random().nextBoolean();
            level.m_6493_(
                    new it.callefen.ethecore.systems.particles.data.GlowingParticleData(
                            isGold ? goldDust : cyanGlow,
                            0.08f + RandomUtils.random().nextFloat() * 0.04f,
                            16,
                            0.015f
                    ),
                    true,
                    centerPos.f_82479_ + rx,
                    bottomY + 0.05,
                    centerPos.f_82481_ + rz,
                    (RandomUtils.random().nextDouble() - 0.5) * 0.008,
                    0.015 + RandomUtils.random().nextDouble() * 0.015,
                    (RandomUtils.random().nextDouble() - 0.5) * 0.008
            );
        }

        if (RandomUtils.random().nextFloat() < 0.25f) {
            double rx = (RandomUtils.random().nextDouble() - 0.5) * 0.14;
            double ry = (RandomUtils.random().nextDouble() - 0.5) * 0.18;
            double rz = (RandomUtils.random().nextDouble() - 0.5) * 0.14;
            level.m_6493_(
                    new it.callefen.ethecore.systems.particles.data.GlowingParticleData(cyanGlow, 0.07f, 10, 0.01f),
                    true,
                    centerPos.f_82479_ + rx,
                    centerPos.f_82480_ + ry,
                    centerPos.f_82481_ + rz,
                    0, 0.004, 0
            );
        }
    }
}
