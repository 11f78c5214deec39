package it.callefen.etheria.utils;
import it.callefen.etheria.client.particles.GlowingParticleData;

import java.awt.Color;
import java.util.Random;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Holds the nested PortalRenderer helper, which draws an abyssal portal by spawning
 * layered rings and streak particles around a center point, oriented by pitch and yaw.
 */
public class ParticleUtils {
    public static class PortalRenderer {
        /**
         * Draws one frame of the portal, so it is meant to run every tick. Particle counts scale
         * with density and are truncated, so a density below 1/35 spawns no ring particles at all.
         */
        public static void drawAbyssalPortal(Level level, Vec3 center, int tickCount, float radius, float density, float pitch, float yaw) {
            if (!level.f_46443_) return;

            if (Minecraft.m_91087_().f_91074_.m_20238_(center) > 900.0) return;

            Color C_VOID = new Color(0, 0, 0);
            Color C_DEPTH = new Color(20, 0, 60);
            Color C_MAIN = new Color(164, 96, 132);
            Color C_ACCENT = new Color(255, 196, 86);
            Color C_RIM = new Color(220, 240, 255);
            Color C_SHARD = new Color(15, 10, 25);

            Random random = RandomUtils.random();

            double pRad = Math.toRadians(pitch);
            double yRad = Math.toRadians(yaw);

            double cosP = Math.cos(pRad); double sinP = Math.sin(pRad);
            double cosY = Math.cos(yRad); double sinY = Math.sin(yRad);

            float baseSpeed = 0.05f;

            double depth = radius * 0.5;

            spawnRingLayer(level, center, radius, depth, 0.0, 0.6, -0.4, C_VOID.getRGB(), 2.8f, baseSpeed * 2.0f, (int)(25 * density), cosP, sinP, cosY, sinY);
            spawnRingLayer(level, center, radius, depth, 0.55, 0.8, -0.15, C_DEPTH.getRGB(), 4.0f, baseSpeed * 1.5f, (int)(12 * density), cosP, sinP, cosY, sinY);
            spawnRingLayer(level, center, radius, depth, 0.65, 0.9, 0.0, C_MAIN.getRGB(), 3.5f, baseSpeed * 1.2f, (int)(18 * density), cosP, sinP, cosY, sinY);
            // The accent ring appears only on even ticks, and the shard below only when tickCount
            // is a multiple of 3. This thins them out without a timer.
            if (tickCount % 2 == 0) {
                spawnRingLayer(level, center, radius, depth, 0.75, 0.95, 0.05, C_ACCENT.getRGB(), 2.5f, baseSpeed * 1.3f, (int)(10 * density), cosP, sinP, cosY, sinY);
            }
            spawnRingLayer(level, center, radius, depth, 0.92, 1.08, 0.1, C_RIM.getRGB(), 1.8f, baseSpeed * 0.4f, (int)(35 * density), cosP, sinP, cosY, sinY);
            spawnRingLayer(level, center, radius, depth, 1.05, 1.3, 0.05, C_RIM.getRGB(), 1.2f, baseSpeed * 0.3f, (int)(20 * density), cosP, sinP, cosY, sinY);

            int streaks = (int)(4 * density);
            for (int i = 0; i < streaks; i++) {
                double r = radius * (1.3 + random.nextDouble() * 0.5);
                double theta = random.nextDouble() * Math.PI * 2;

                double x = r * Math.cos(theta);
                double y = r * Math.sin(theta);
                double z = (random.nextDouble() - 0.5) * (radius * 0.5);

                // Rotates the local point about X by pitch, then about Y by yaw, then translates
                // it to center. Velocities use the same order so they stay aligned with positions.
                double y1 = y * cosP - z * sinP;
                double z1 = y * sinP + z * cosP;
                double wx = x * cosY + z1 * sinY + center.f_82479_;
                double wy = y1 + center.f_82480_;
                double wz = -x * sinY + z1 * cosY + center.f_82481_;

                double dx = center.f_82479_ - wx;
                double dy = center.f_82480_ - wy;
                double dz = center.f_82481_ - wz;
                double dist = Math.sqrt(dx*dx + dy*dy + dz*dz);
                // Dividing by dist makes the speed 0.5 to 0.8 whatever the spawn distance.
                // Rotation keeps length, so dist is at least r ≥ 1.3·radius. radius must therefore
                // be positive, or dist is 0.
                double speed = (0.5 + random.nextDouble() * 0.3) / dist;

                if (random.nextBoolean()) {
                    level.m_6493_(ParticleTypes.f_123762_, true, wx, wy, wz, dx * speed, dy * speed, dz * speed);
                } else {
                    level.m_6493_(new GlowingParticleData(C_ACCENT, 0.7f, 10, 0.0f), true, wx, wy, wz, dx * speed, dy * speed, dz * speed);
                }
            }

            if (tickCount % 3 == 0) {
                double r = radius * (1.1 + random.nextDouble());
                double theta = random.nextDouble() * Math.PI * 2;

                double x = r * Math.cos(theta);
                double y = r * Math.sin(theta);
                double z = 0.5 + random.nextDouble() * 0.5;

                double y1 = y * cosP - z * sinP;
                double z1 = y * sinP + z * cosP;
                double wx = x * cosY + z1 * sinY + center.f_82479_;
                double wy = y1 + center.f_82480_;
                double wz = -x * sinY + z1 * cosY + center.f_82481_;

                double pull = 0.2;
                double px = (center.f_82479_ - wx) * pull;
                double py = (center.f_82480_ - wy) * pull;
                double pz = (center.f_82481_ - wz) * pull;

                double vel = 0.05;
                // This is the tangent at theta, the same spin direction as the rings. On top of it
                // comes 20% of the offset toward center.
                double vx0 = -Math.sin(theta) * vel;
                double vy0 = Math.cos(theta) * vel;
                double vz0 = 0;

                double vy1 = vy0 * cosP - vz0 * sinP;
                double vz1 = vy0 * sinP + vz0 * cosP;
                double fvx = vx0 * cosY + vz1 * sinY + px;
                double fvy = vy1 + py;
                double fvz = -vx0 * sinY + vz1 * cosY + pz;

                level.m_6493_(new GlowingParticleData(
                        C_SHARD,
                        1.2f + random.nextFloat(),
                        40,
                        0.1f
                ), true, wx, wy, wz, fvx, fvy, fvz);
            }
        }

        /**
         * Spawns count particles in the annulus from minRPct to maxRPct of totalRadius. Each
         * particle is placed on a bowl surface and given tangential spin.
         */
        private static void spawnRingLayer(Level level, Vec3 center, float totalRadius, double maxDepth, double minRPct, double maxRPct, double layerZOffset, int color, float baseSize, float spinSpeed, int count, double cosP, double sinP, double cosY, double sinY) {
            Random random = RandomUtils.random();

            for (int i = 0; i < count; i++) {
                // The square root biases samples toward the outer edge. For example, u = 0.25
                // lands halfway across the band.
                double rPct = minRPct + Math.sqrt(random.nextDouble()) * (maxRPct - minRPct);
                double r = totalRadius * rPct;
                double theta = random.nextDouble() * Math.PI * 2;

                double s = Math.sin(theta);
                double c = Math.cos(theta);

                // Bowl profile. With maxDepth 1 and rPct 0.5, localZ is -0.25 plus the offset. The
                // square also pushes rims above 1.0 back: rPct 1.3 gives -0.09.
                double localZ = -maxDepth * Math.pow(1.0 - rPct, 2) + layerZOffset;

                double x0 = r * c;
                double y0 = r * s;
                double z0 = localZ;

                double y1 = y0 * cosP - z0 * sinP;
                double z1 = y0 * sinP + z0 * cosP;
                double wx = x0 * cosY + z1 * sinY + center.f_82479_;
                double wy = y1 + center.f_82480_;
                double wz = -x0 * sinY + z1 * cosY + center.f_82481_;

                // Spin velocity is rotated like the position but not translated, because it is a
                // direction.
                double vx0 = -s * spinSpeed;
                double vy0 = c * spinSpeed;
                double vz0 = 0;

                double vy1 = vy0 * cosP - vz0 * sinP;
                double vz1 = vy0 * sinP + vz0 * cosP;
                double fvx = vx0 * cosY + vz1 * sinY;
                double fvy = vy1;
                double fvz = -vx0 * sinY + vz1 * cosY;

                float sizeVar = baseSize * (0.8f + random.nextFloat() * 0.4f);
                int lifetime = 15 + random.nextInt(10);

                level.m_6493_(new GlowingParticleData(
                        color,
                        sizeVar / 2.0f,
                        lifetime,
                        spinSpeed,
                        1.0f,
                        true,
                        false,
                        false
                ), true, wx, wy, wz, fvx, fvy, fvz);
            }
        }
    }
}
