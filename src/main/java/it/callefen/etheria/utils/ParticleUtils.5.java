package it.callefen.etheria.utils;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.utils.annotations.AutoSerialize;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import lombok.Data;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.INBTSerializable;

public class ParticleUtils {

    @Data
    public static class CrackPoint{
        public Vec3 pos;
        public int spawnTime;
        public float width;

        public CrackPoint(Vec3 pos, int spawnTime, float width) {
            this.pos = pos;
            this.spawnTime = spawnTime;
            this.width = width;
        }
    }
    @Data
    public static class LineData implements INBTSerializable<CompoundTag> {
        @AutoSerialize public int tickCount;
        @AutoSerialize public int seed;
        @AutoSerialize public float randomOffsetX;
        @AutoSerialize public float randomOffsetY;
        @AutoSerialize public float randomOffsetZ;

        public LineData(int initialTickOffset) {
            this.tickCount = initialTickOffset;
            this.seed = 0;
        }

        public CompoundTag serializeNBT() {
            return NbtUtils.serialize(this);
        }

        public void deserializeNBT(CompoundTag compoundTag) {
            NbtUtils.deserialize(this, compoundTag);
        }
    }

    public static void createBentLine(Level level, ParticleOptions particle,
                                      Vec3 start, Vec3 end,
                                      int tickCount, int maxTime,
                                      double density, double bendFactor,
                                      int segments, long seed, boolean finish) {

        // Progress is capped at 1.0. For example, tickCount 30 with maxTime 60 gives 0.5. A
        // positive tickCount with maxTime 0 divides to infinity, which the cap turns into 1.0.
        double progress = Math.min(1.0, (double) tickCount / maxTime);

        // The fixed seed rebuilds the same bent path on every call, so the line grows along a
        // stable shape as tickCount rises instead of jittering each tick.
        List<Vec3> linePoints = generateBentLine(start, end, density, bendFactor, segments, seed);

        // The cast truncates, so 41 points at progress 0.5 show 20. The final end point only
        // appears once progress reaches 1.0.
        int pointsToDisplay = (int) (linePoints.size() * progress);

        for (int i = 0; i < pointsToDisplay; i++) {
            Vec3 point = linePoints.get(i);
            // When level.f_46443_ is set, particles are spawned directly. Otherwise one packet per
            // displayed point goes to every player, so density and length drive network traffic.
            if (level.f_46443_) {
                // With finish set, each point gets -0.2 in the Y motion argument. Otherwise all
                // motion is zero.
                level.m_6493_(particle, true, point.f_82479_, point.f_82480_, point.f_82481_, 0, finish ? -0.2 : 0, 0);
            } else {
                Networking.sendToAll(new ParticleSpawnerPacket(particle, point.f_82479_, point.f_82480_, point.f_82481_, 0, finish ? -0.2 : 0, 0));
            }
        }
    }

    private static List<Vec3> generateBentLine(Vec3 start, Vec3 end,
                                               double density, double bendFactor,
                                               int segments, long seed) {
        Random random = new Random(seed);
        List<Vec3> points = new ArrayList<>();

        Vec3 direction = end.m_82546_(start);
        double totalLength = direction.m_82553_();
        Vec3 normalizedDirection = direction.m_82541_();

        // Only the interior corners are jittered, and both endpoints stay exact. segments must be
        // at least 1. With 0 the array has one slot, and start is overwritten by end.
        Vec3[] segmentStarts = new Vec3[segments + 1];
        segmentStarts[0] = start;
        segmentStarts[segments] = end;

        for (int i = 1; i < segments; i++) {
            double t = (double) i / segments;
            // Each interior corner starts from the straight start-to-end line, not from the
            // previous corner, so offsets never accumulate along the line.
            Vec3 basePoint = start.m_82549_(normalizedDirection.m_82490_(t * totalLength));

            // Each offset lies in [-bendFactor/2, bendFactor/2). These calls draw from the seeded
            // Random in a fixed order, so reordering them changes the shape for a given seed.
            double offsetX = (random.nextDouble() - 0.5) * bendFactor;
            double offsetY = (random.nextDouble() - 0.5) * bendFactor;
            double offsetZ = (random.nextDouble() - 0.5) * bendFactor;

            segmentStarts[i] = basePoint.m_82549_(new Vec3(offsetX, offsetY, offsetZ));
        }

        for (int i = 0; i < segments; i++) {
            Vec3 segmentStart = segmentStarts[i];
            Vec3 segmentEnd = segmentStarts[i + 1];
            Vec3 segmentDirection = segmentEnd.m_82546_(segmentStart);
            double segmentLength = segmentDirection.m_82553_();
            Vec3 segmentNormalizedDirection = segmentDirection.m_82541_();

            // The point count is floor(length * density), so length 2.5 at density 4 gives 10
            // points. A segment shorter than 1/density gets none, which also keeps the division
            // below from running with zero.
            int segmentPoints = (int) (segmentLength * density);
            for (int j = 0; j < segmentPoints; j++) {
                // j starts at 0 and stops short of 1, so each segment includes its start but not
                // its end. The next segment's start covers that end, and the final end is added
                // after the loop.
                double t = (double) j / segmentPoints;
                Vec3 point = segmentStart.m_82549_(segmentNormalizedDirection.m_82490_(t * segmentLength));
                points.add(point);
            }
        }

        points.add(end);
        return points;
    }

    /**
     * Draws a charging ring around the entity
     * @param level The level
     * @param entity The entity
     * @param progress From 0.0 to 1.0
     * @param tickCount Current tick count
     * @param color Ring color
     */
    public static void drawChargingRing(Level level, LivingEntity entity, float progress, int tickCount, Color color) {
        Vec3 center = entity.m_20182_().m_82520_(0, 0.6, 0);
        // The radius shrinks from 1.8 at progress 0 to 1.0 at progress 1.
        double radius = 1.8 - (double) progress * 0.8;
        // This value is an angle in degrees, not a speed. It advances 5 degrees per tick at
        // progress 0 and 15 at progress 1.
        double rotationSpeed = tickCount * (5.0f + progress * 10.0f);
        int points = 12;

        for (int i = 0; i < points; i++) {
            double angle = Math.toRadians(rotationSpeed + (360.0 / points) * i);
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            // Each point bobs by ±0.1, phase-shifted 10 degrees from its neighbour, so the ring
            // ripples rather than moving as one piece.
            double y = center.f_82480_ + Math.sin(Math.toRadians(tickCount * 5 + i * 10)) * 0.1;

            float scale = 0.3f + progress * 0.3f;
            level.m_6493_(
                    new GlowingParticleData(color, scale, 4, 0),
                    true, x, y, z, 0, 0, 0
            );

            // Above half charge, every other point also emits a smaller particle 0.1 higher with a
            // 0.05 upward motion argument.
            if (progress > 0.5f) {
                if (i % 2 == 0) {
                    level.m_6493_(
                            new GlowingParticleData(color, scale * 0.5f, 5, 0),
                            true, x, y + 0.1, z, 0, 0.05, 0
                    );
                }
            }
        }
    }

    // Position on the wavy ring of the stream, in the stream's local frame
    private static Vec3 getStreamLocalPos(double t, double tickCount, double flowSpeed, double waveSpeed, double baseRadius, double rOffset, double yOffset) {
        // t in [0, 1) covers one full turn of the ring, and tickCount * flowSpeed slides the whole
        // ring along it over time.
        double time = t * Math.PI * 2 + tickCount * flowSpeed;
        // The vertical wave reaches at most ±0.4 (0.25 + 0.15) and the radius wobbles by ±0.1,
        // around a ring in the local XZ plane.
        double waveY = Math.sin(time * 2.0 + tickCount * waveSpeed) * 0.25 + Math.cos(time * 3.0 - tickCount * waveSpeed * 0.6) * 0.15;
        double waveRad = Math.sin(time * 4.0 + tickCount * waveSpeed * 0.8) * 0.1;
        double currentRadius = baseRadius + waveRad + rOffset;
        double resultX = Math.cos(time) * currentRadius;
        double resultZ = Math.sin(time) * currentRadius;
        return new Vec3(resultX, waveY + yOffset, resultZ);
    }

    /**
     * Rotations are applied roll, then pitch, then yaw. They do not commute, so changing this
     * order changes the resulting orientation.
     */
    private static Vec3 rotate3D(Vec3 v, double pitch, double roll, double yaw) {
        // Rotation around Z-axis (Roll)
        double cosR = Math.cos(roll), sinR = Math.sin(roll);
        double x1 = v.f_82479_ * cosR - v.f_82480_ * sinR;
        double y1 = v.f_82479_ * sinR + v.f_82480_ * cosR;
        double z1 = v.f_82481_;
        // Rotation around X-axis (Pitch)
        double cosP = Math.cos(pitch), sinP = Math.sin(pitch);
        double y2 = y1 * cosP - z1 * sinP;
        double z2 = y1 * sinP + z1 * cosP;
        double x2 = x1;
        // Rotation around Y-axis (Yaw)
        double cosY = Math.cos(yaw), sinY = Math.sin(yaw);
        double x3 = x2 * cosY + z2 * sinY;
        double z3 = -x2 * sinY + z2 * cosY;
        return new Vec3(x3, y2, z3);
    }
    /**
     * Draws a single-trail magical stream that looks like a traveling wave.
     *
     * @param level     The level to spawn particles in
     * @param center    The center point of the stream
     * @param radius    The radius of the stream
     * @param pitchRad  X-axis rotation (looking up/down) in RADIANS
     * @param rollRad   Z-axis rotation in RADIANS
     * @param yawRad    Y-axis rotation in RADIANS
     * @param tickCount Current tick count (controls the flow)
     * @param color     Particle color
     * @param baseSize  Base particle size
     * @param seed      Seed to randomize the visual chaos of particle clusters
     */
    public static void drawFloatingMagicStream(Level level, Vec3 center, double radius, double pitchRad, double rollRad, double yawRad, int tickCount, Color color, float baseSize, long seed) {
        int particleCount = 80;
        double flowSpeed = 0.015;
        double waveSpeed = 0.04;
        double thickness = 0.08;

        for (int i = 0; i < particleCount; i++) {
            // Seeding by seed + i gives particle i the same random choices on every tick, so gaps,
            // voids and sizes stay put instead of flickering.
            Random random = new Random(seed + i);

            // With 80 particles, indices 0, 3, …, 78 give 27 core slots. About 35% of those are
            // skipped.
            double t = (double) i / particleCount;

            // 1/3 of particles are Core (small & bright), the other 2/3 are Vortex (soft & chaotic)
            boolean isCore = (i % 3 == 0);

            // 35% chance for core particles to drop out, leaving tiny gaps in the stream
            if (isCore && random.nextDouble() < 0.35) {
                continue;
            }

            double radOff = 0;
            double yOff = 0;

            // If it's a Vortex particle, scatter it like a gas/energy cloud around the core
            if (!isCore) {
                // Taking the square root spreads offsets evenly over the disc's area instead of
                // crowding them at the centre.
                double dist = Math.sqrt(random.nextDouble()) * thickness;
                double angle = random.nextDouble() * Math.PI * 2;
                radOff = Math.cos(angle) * dist;
                yOff = Math.sin(angle) * dist;
            }

            Vec3 localPos = getStreamLocalPos(t, tickCount, flowSpeed, waveSpeed, radius, radOff, yOff);
            // Sampling the same particle one tick later and taking the difference gives a velocity
            // that carries it along the stream for one tick.
            Vec3 localNext = getStreamLocalPos(t, tickCount + 1, flowSpeed, waveSpeed, radius, radOff, yOff);

            Vec3 pos3D = rotate3D(localPos, pitchRad, rollRad, yawRad).m_82549_(center);
            Vec3 next3D = rotate3D(localNext, pitchRad, rollRad, yawRad).m_82549_(center);

            Vec3 velocity = next3D.m_82546_(pos3D);

            float size;
            Color p_color = color;

            if (isCore) {
                // Solid core
                size = baseSize * 0.35f;
                // Make the core brighter by adding color offset (capped at 255)
                p_color = new Color(
                        Math.min(255, color.getRed() + 80),
                        Math.min(255, color.getGreen() + 80),
                        Math.min(255, color.getBlue() + 80)
                );
            } else {
                // Fluffy vortex cloud around it
                size = baseSize * (0.3f + random.nextFloat() * 1.5f);

                // 25% of the vortex particles become "dark holes" / voids inside the beam
                if (random.nextDouble() < 0.25) {
                    p_color = new Color(10, 5, 15); // Almost black, eerie void color
                } else if (size > baseSize * 1.3f) {
                    // A few of the biggest vortex particles get a slight brightness boost
                    p_color = new Color(
                            Math.min(255, color.getRed() + 40),
                            Math.min(255, color.getGreen() + 40),
                            Math.min(255, color.getBlue() + 40)
                    );
                }
            }
            level.m_6493_(
                    new GlowingParticleData(p_color.getRGB(), size, 3, 0f, 1.0f, true, true, false),
                    true, pos3D.f_82479_, pos3D.f_82480_, pos3D.f_82481_, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_
            );
        }
    }
    /**
     * Draws a magical, contained energy effect around the player's hand.
     *
     * @param level The level to spawn particles in
     * @param player The player channeling the spell
     * @param progress Current charge progress (0.0 to 1.0)
     * @param tickCount Current tick count
     * @param color The base color of the effect
     */
    public static void drawHandFocusEnergy(Level level, Player player, float progress, int tickCount, Color color) {
        Vec3 eyePos = player.m_146892_();
        Vec3 lookDir =player.m_20154_();

        // The right and up axes are built from the look direction, so the frame turns with the
        // player's view.
        Vec3 rightDir = lookDir.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        Vec3 upDir = rightDir.m_82537_(lookDir).m_82541_();

        // Focus point in front of the player's hand
        Vec3 focusPos = eyePos.m_82549_(lookDir.m_82490_(0.8)).m_82549_(rightDir.m_82490_(0.25)).m_82520_(0, -0.1, 0);

        // --- 1. THE CHARGING FRAME ---
        if (tickCount % 2 == 0) {
            Vec3 diag1 = rightDir.m_82549_(upDir).m_82541_();
            Vec3 diag2 = rightDir.m_82546_(upDir).m_82541_();
            float particleSize = 0.15f + progress * 0.1f;

            level.m_6493_(new GlowingParticleData(color, particleSize + 0.05f, 2, 0, false),
                    true, focusPos.f_82479_, focusPos.f_82480_, focusPos.f_82481_, 0, 0, 0);

            // Stage 0 covers progress up to 0.3, stage 1 up to 0.6, and stage 2 above that. Each
            // stage adds four diagonal particles.
            int stage = 0;
            if (progress > 0.3f) stage = 1;
            if (progress > 0.6f) stage = 2;

            for (int i = 1; i <= stage; i++) {
                // The first layer sits at 0.10 and the second at 0.16, with sizes 0.75 and 0.55 of
                // particleSize.
                double dist = (i == 1) ? (i * 0.10) : (i * 0.08);
                float size = (i == 1) ? particleSize * 0.75f : particleSize * 0.55f;

                Vec3 p1 = focusPos.m_82549_(diag1.m_82490_(dist));
                Vec3 p2 = focusPos.m_82549_(diag1.m_82490_(-dist));
                Vec3 p3 = focusPos.m_82549_(diag2.m_82490_(dist));
                Vec3 p4 = focusPos.m_82549_(diag2.m_82490_(-dist));

                level.m_6493_(new GlowingParticleData(color, size, 2, 0, false), true, p1.f_82479_, p1.f_82480_, p1.f_82481_, 0, 0, 0);
                level.m_6493_(new GlowingParticleData(color, size, 2, 0, false), true, p2.f_82479_, p2.f_82480_, p2.f_82481_, 0, 0, 0);
                level.m_6493_(new GlowingParticleData(color, size, 2, 0, false), true, p3.f_82479_, p3.f_82480_, p3.f_82481_, 0, 0, 0);
                level.m_6493_(new GlowingParticleData(color, size, 2, 0, false), true, p4.f_82479_, p4.f_82480_, p4.f_82481_, 0, 0, 0);
            }
        }

        // --- 2. THE INFINITE SUCTION ---
        int suckParticles = 2 + (int) (progress * 4);
        for (int i = 0; i < suckParticles; i++) {
            double r = 0.5 + level.f_46441_.m_188500_() * 0.5;
            double theta = level.f_46441_.m_188500_() * 2 * Math.PI;
            double phi = level.f_46441_.m_188500_() * 2 * Math.PI;

            double x = focusPos.f_82479_ + (r * Math.sin(phi) * Math.cos(theta));
            double y = focusPos.f_82480_ + (r * Math.sin(phi) * Math.sin(theta));
            double z = focusPos.f_82481_ + (r * Math.cos(phi));

            Vec3 motion = focusPos.m_82492_(x, y, z).m_82541_().m_82490_(0.15);

            level.m_6493_(
                    new GlowingParticleData(color, 0.25f, 2, 0),
                    true, x, y, z, motion.f_82479_, motion.f_82480_, motion.f_82481_
            );
        }

        // --- 3. THE VOID CAP SPIN ---
        if (progress > 0.8f) {
            double circleRadius = 0.4;
            int circlePoints = 6;
            double rot = tickCount * 0.2;
            for (int i = 0; i < circlePoints; i++) {
                double angle = rot + (2 * Math.PI * i / circlePoints);
                double cx = focusPos.f_82479_ + Math.cos(angle) * circleRadius;
                double cz = focusPos.f_82481_ + Math.sin(angle) * circleRadius;
                level.m_6493_(new GlowingParticleData(color, 0.2f, 2, 0), true, cx, focusPos.f_82480_, cz, 0, 0, 0);
            }
        }
    }

    /**
     * Draws a magical, glowing sphere of a certain radius at a given position
     * @param level The level to spawn particles in
     * @param center The center of the sphere
     * @param radius The radius of the sphere
     * @param color The color of the particles
     * @param tickCount Current tick count
     */
    public static void drawSafeZone(Level level, Vec3 center, float radius, Color color, int tickCount) {
        Random random = RandomUtils.random();

        // 1. Anelli Orizzontali che Salgono
        int numRings = 4;
        for (int i = 0; i < numRings; i++) {
            // Each ring repeats every 120 ticks. The 30-tick stagger keeps the four rings a
            // quarter cycle apart.
            float cycle = ((tickCount + i * 30) % 120) / 120f; // Ciclo di 120 tick
            // The offset runs from -radius to +radius, so each ring sweeps from the bottom of the
            // sphere to the top.
            double yOffset = Math.sin((cycle - 0.5) * Math.PI) * radius;
            double ringRadius = Math.sqrt(radius * radius - yOffset * yOffset);
            // Rounding can make radius² - yOffset² slightly negative near the poles. That yields
            // NaN, which is treated as a zero-size ring.
            if (Double.isNaN(ringRadius)) ringRadius = 0;

            int particlesPerTick = 4;
            for (int p = 0; p < particlesPerTick; p++) {
                double angle = (tickCount * 0.04) + (p * Math.PI * 2 / particlesPerTick) + (i * 1.5);
                double px = center.f_82479_ + Math.cos(angle) * ringRadius;
                double pz = center.f_82481_ + Math.sin(angle) * ringRadius;
                double py = center.f_82480_ + yOffset;
                level.m_6493_(
                        new GlowingParticleData(color.getRGB(), 0.25f, 15, 0f, 1.0f, true, true, false),
                        true, px, py, pz, 0, 0, 0
                );
            }
        }

        // 2. Meridiani che Brillano
        int numMeridians = 6;
        for (int i = 0; i < numMeridians; i++) {
            double baseAngle = (Math.PI * 2 / numMeridians) * i + (tickCount * 0.005);

            // Each meridian point climbs from -90 to +90 degrees latitude over 90 ticks, with
            // meridians staggered by 15 ticks.
            double elevationProgress = ((tickCount + i * 15) % 90) / 90.0;
            double phi = (elevationProgress - 0.5) * Math.PI;

            double r = radius * Math.cos(phi);
            double py = center.f_82480_ + radius * Math.sin(phi);
            double px = center.f_82479_ + Math.cos(baseAngle) * r;
            double pz = center.f_82481_ + Math.sin(baseAngle) * r;

            level.m_6493_(
                    new GlowingParticleData(color.getRGB(), 0.25f, 20, 0f, 1.0f, true, true, false),
                    true, px, py, pz, 0, 0.015, 0
            );
        }

        // 3. Punti casuali sulla superficie
        for (int i = 0; i < 4; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double phi = (random.nextDouble() - 0.5) * Math.PI;

            double r = radius *Math.cos(phi);
            double py = center.f_82480_ + radius * Math.sin(phi);
            double px = center.f_82479_ + Math.cos(angle) * r;
            double pz = center.f_82481_ + Math.sin(angle) * r;

            level.m_6493_(
                    new GlowingParticleData(color.getRGB(), 0.1f + random.nextFloat() * 0.15f, 25 + random.nextInt(15), 0f, 1.0f, true, true, false),
                    true, px, py, pz, 0, 0, 0
            );
        }
    }
}
