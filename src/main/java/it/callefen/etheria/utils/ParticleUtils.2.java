package it.callefen.etheria.utils;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;

import java.awt.Color;
import java.util.Random;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Static helpers that place particles in lines, rings, spirals and rifts. Most of them add the
 * particle locally on one side of the world flag and send a ParticleSpawnerPacket to everyone on
 * the other, so one call covers both sides.
 */
public class ParticleUtils {


    /**
     * Same as the full overload with deviation fixed at 1.0.
     */
    public static void drawParticleLine(ParticleOptions type, Level world, Vec3 start, Vec3 end, int particleCount, float speed) {
        drawParticleLine(type, world, start, end, particleCount, speed, 1.0f);
    }

    /**
     * Particles spawn at center's height and are sent with zero vertical motion, so the effect
     * stays flat.
     */
    public static void drawParticlesToCenterNoY(ParticleOptions type, Level world, Vec3 center, int particleCount, float range, float speed, float deviation) {
        for (int i = 0; i < particleCount; i++) {
            double theta = world.f_46441_.m_188500_() * 2 * Math.PI;
            double phi = world.f_46441_.m_188500_() * Math.PI;
            double radius = world.f_46441_.m_188500_() * range; // spawn entro la sfera

            double posX = center.m_7096_() + radius * Math.sin(phi) * Math.cos(theta);
            double posZ = center.m_7094_() + radius * Math.cos(phi);

            posX += world.f_46441_.m_188583_() * 0.1 * deviation; // deviazione casuale
            posZ += world.f_46441_.m_188583_() * 0.1 * deviation; // deviazione casuale

            double targetX = center.m_7096_() - posX;
            double targetY = center.m_7098_(); // Mantieni la stessa altezza di spawn
            double targetZ = center.m_7094_() - posZ;

            double distance = Math.sqrt(targetX * targetX + targetY * targetY + targetZ * targetZ);
            double motionX = (targetX / distance) * world.f_46441_.m_188500_() * speed;
            double motionZ = (targetZ / distance) * world.f_46441_.m_188500_() * speed;

            if (!world.f_46443_)
                Networking.sendToAll(new ParticleSpawnerPacket(type, posX, center.m_7098_(), posZ, motionX, 0, motionZ));
            else
                world.m_7106_(type, posX, center.m_7098_(), posZ, motionX, 0, motionZ);
        }
    }

    public static void drawParticlesToCenterWithSpiral(ParticleOptions type, Level world, Vec3 center, double startY, int particleCount, float range, float speed, float deviation) {
        for (int i = 0; i < particleCount; i++) {
            double theta = world.f_46441_.m_188500_() * 2 * Math.PI;      // angolo orizzontale
            double radius = world.f_46441_.m_188500_() * range;           // spawn entro un raggio

            double spawnX = center.m_7096_() + radius * Math.cos(theta);
            double spawnZ = center.m_7094_() + radius * Math.sin(theta);

            spawnX += world.f_46441_.m_188583_() * 0.1 * deviation;
            spawnZ += world.f_46441_.m_188583_() * 0.1 * deviation;
            // Only the height gets jitter around startY. The ring itself lies in the X-Z plane
            // around center.
            double spawnY = startY + world.f_46441_.m_188583_() * 0.1 * deviation;

            double dx = center.m_7096_() - spawnX;
            double dy = center.m_7098_() - spawnY;
            double dz = center.m_7094_() - spawnZ;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

            double motionX = (dx / distance) * world.f_46441_.m_188500_() * speed;
            double motionY = (dy / distance) * world.f_46441_.m_188500_() * speed;
            double motionZ = (dz / distance) * world.f_46441_.m_188500_() * speed;

            // Component tangenziale per spiral rotation attorno a center
            double angleToCenter = theta;

            // SPIRAL RANDOM
            // Forza tangenziale casuale
            double intensity = 0.02 + world.f_46441_.m_188500_() * 0.02; // 0.02 → 0.04
            // The tangential push is added after the radial part has been normalized. It is
            // perpendicular to the spawn offset around center.
            motionX += -Math.sin(angleToCenter) * intensity;
            motionZ += Math.cos(angleToCenter) * intensity;

            if (world.f_46443_)
                world.m_6493_(type, true, spawnX, spawnY, spawnZ, motionX, motionY, motionZ);
            else
                Networking.sendToAll(new ParticleSpawnerPacket(type, spawnX, spawnY, spawnZ, motionX, motionY, motionZ));
        }
    }

    public static void drawParticlesToCenterWithSpiral(ParticleOptions type, Level world, Vec3 startPoint, Vec3 center, int count, float maxRadius, float spiralStrength, float deviation, float speed) {
        for (int i = 0; i < count; i++) {
            double theta = world.f_46441_.m_188500_() * 2 * Math.PI;
            double spawnX = startPoint.m_7096_() + Math.cos(theta) * maxRadius;
            double spawnZ = startPoint.m_7094_() + Math.sin(theta) * maxRadius;

            spawnX += world.f_46441_.m_188583_() * 0.1 * deviation;
            spawnZ += world.f_46441_.m_188583_() * 0.1 * deviation;
            // Spawns stay at startPoint's height with no vertical jitter, unlike the other spiral
            // overload.
            double spawnY = startPoint.m_7098_();

            double dx = center.m_7096_() - spawnX;
            double dy = center.m_7098_() - spawnY;
            double dz = center.m_7094_() - spawnZ;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            double dirX = dx / dist;
            double dirY = dy / dist;
            double dirZ = dz / dist;

            // (-sin θ, cos θ) is perpendicular to the spawn offset around startPoint, not around
            // center. It is added to the unit direction before scaling, so spiralStrength is
            // measured relative to 1. The spawn point must not coincide with center.
            double tangentX = -Math.sin(theta) * spiralStrength;
            double tangentZ = Math.cos(theta) * spiralStrength;

            double motionX = (dirX + tangentX) * speed;
            double motionY = dirY * speed;
            double motionZ = (dirZ + tangentZ) * speed;

            if (world.f_46443_)
                world.m_6493_(type, true, spawnX, spawnY, spawnZ, motionX, motionY, motionZ);
            else
                Networking.sendToAll(new ParticleSpawnerPacket(type, spawnX, spawnY, spawnZ, motionX, motionY, motionZ));
        }
    }

    public static void drawParticlesToCenter(ParticleOptions type, Level world, Vec3 center, int particleCount, float range, float speed, float deviation) {
        for (int i = 0; i < particleCount; i++) {
            double theta = world.f_46441_.m_188500_() * 2 * Math.PI;
            double phi = world.f_46441_.m_188500_() * Math.PI;
            double radius = world.f_46441_.m_188500_() * range;

            double posX = center.m_7096_() + radius * Math.sin(phi) * Math.cos(theta);
            double posY = center.m_7098_() + radius * Math.sin(phi) * Math.sin(theta);
            double posZ = center.m_7094_() + radius * Math.cos(phi);

            posX += world.f_46441_.m_188583_() * 0.1 * deviation;
            posY += world.f_46441_.m_188583_() * 0.1 * deviation;
            posZ += world.f_46441_.m_188583_() * 0.1 * deviation;

            double targetX = center.m_7096_() - posX;
            double targetY = center.m_7098_() - posY;
            double targetZ = center.m_7094_() - posZ;

            double distance = Math.sqrt(targetX * targetX + targetY * targetY + targetZ * targetZ);
            double motionX = (targetX / distance) * world.f_46441_.m_188500_() * speed;
            double motionY = (targetY / distance) * world.f_46441_.m_188500_() * speed;
            double motionZ = (targetZ / distance) * world.f_46441_.m_188500_() * speed;

            if(world.m_5776_())
                world.m_7106_(type, posX, posY, posZ, motionX * speed, motionY * speed, motionZ * speed);
            else
                Networking.sendToAll(new ParticleSpawnerPacket(type, posX, posY, posZ, motionX * speed, motionY * speed, motionZ * speed));
        }
    }

    public static void drawParticleLine(ParticleOptions type, Level world, Vec3 start, Vec3 end, int particleCount, float speed, float deviation) {

        double deltaX = end.m_7096_() - start.m_7096_();
        double deltaY = end.m_7098_() - start.m_7098_();
        double deltaZ = end.m_7094_() - start.m_7094_();
        // start and end must differ, because length is a divisor for the motion below.
        double length = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);


        for (int i = 0; i < particleCount; i++) {

            // t runs over [0, 1) and never reaches 1, so end itself gets no particle. With 4
            // particles, t is 0, 0.25, 0.5 and 0.75.
            double t = (double) i / particleCount;

            double posX = start.m_7096_() + deltaX * t + world.f_46441_.m_188583_() * 0.1 * deviation;
            double posY = start.m_7098_() + deltaY * t + world.f_46441_.m_188583_() * 0.1 * deviation;
            double posZ = start.m_7094_() + deltaZ * t + world.f_46441_.m_188583_() * 0.1 * deviation;

            double motionX = (deltaX / length) * world.f_46441_.m_188500_() * 0.1;
            double motionY = (deltaY / length) * world.f_46441_.m_188500_() * 0.1;
            double motionZ = (deltaZ / length) * world.f_46441_.m_188500_() * 0.1;

            if (world.m_5776_())
                world.m_7106_(type, posX, posY, posZ, motionX * speed, motionY * speed, motionZ * speed);
            else
                Networking.sendToAll(new ParticleSpawnerPacket(type, posX, posY, posZ, motionX * speed, motionY * speed, motionZ * speed));
        }
    }

    public static void drawParticleLine(ParticleOptions type, Level world, Vec3 start, Vec3 end, int particleCount, float speed, float deviation, float maxDistance) {
        double deltaX = end.m_7096_() - start.m_7096_();
        double deltaY = end.m_7098_() - start.m_7098_();
        double deltaZ = end.m_7094_() - start.m_7094_();
        double actualLength = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);

        // Limita la lunghezza se necessario
        double lengthUsed = Math.min(actualLength, maxDistance);
        // If the line is 10 long and maxDistance is 4, ratio is 0.4 and the drawn segment stops
        // 40% of the way to end. start and end must differ, because actualLength is a divisor
        // here.
        double ratio = lengthUsed / actualLength;

        // Normalizza con lunghezza limitata
        double limitedEndX = start.m_7096_() + deltaX * ratio;
        double limitedEndY = start.m_7098_() + deltaY * ratio;
        double limitedEndZ = start.m_7094_() + deltaZ * ratio;

        // The new deltas equal the old ones times ratio, so their length is lengthUsed. Dividing
        // by lengthUsed below therefore gives a unit direction.
        deltaX = limitedEndX - start.m_7096_();
        deltaY = limitedEndY - start.m_7098_();
        deltaZ = limitedEndZ - start.m_7094_();

        for (int i = 0; i < particleCount; i++) {
            double t = (double) i / particleCount;

            double posX = start.m_7096_() + deltaX * t + world.f_46441_.m_188583_() * 0.1 * deviation;
            double posY = start.m_7098_() + deltaY * t + world.f_46441_.m_188583_() * 0.1 * deviation;
            double posZ = start.m_7094_() + deltaZ * t + world.f_46441_.m_188583_() * 0.1 * deviation;

            double motionX = (deltaX / lengthUsed) * world.f_46441_.m_188500_() * 0.1;
            double motionY = (deltaY / lengthUsed) * world.f_46441_.m_188500_() * 0.1;
            double motionZ = (deltaZ / lengthUsed) * world.f_46441_.m_188500_() * 0.1;

            // This overload always sends a packet and never checks the side.
            Networking.sendToAll(new ParticleSpawnerPacket(type, posX, posY, posZ, motionX * speed, motionY * speed, motionZ * speed));
        }

    }

    public static void drawAnimatedCylNoUp(Level level, Vec3 pos, int ticks, double radius, Color color) {
        // Only the side where m_5776_ is false sends packets; the other side returns without
        // drawing.
        if (level.m_5776_()) return;

        // The ring shrinks 0.01 per tick; at 50 ticks a radius of 2 has become 1.5. Past zero the
        // points go through pos to the opposite side, and the max() below holds the size at 0.1.
        radius -= 0.01 * ticks;
        for (int i = 0; i < 8; i++) {
            // There are 8 points an eighth of a turn apart, and the ring turns 0.03 rad per tick,
            // about one turn every 209 ticks.
            float angle = (float) (2 * Math.PI * i / 8) + 0.01F * ((ticks * 3));
            double x = radius * Mth.m_14031_((float) (angle + Math.PI)) + pos.f_82479_;
            double z = radius * Mth.m_14089_(angle) + pos.f_82481_;
            Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(color, Math.max(0.1f, (float) radius / 8f), 6, 0.002f), x, (pos.f_82480_), z, 0, 0, 0));
        }
    }

    public static void drawAnimatedCylNoUp(ParticleOptions particle, Level level, Vec3 pos, int ticks, double radius) {
        if (level.m_5776_()) return;

        radius -= 0.01 * ticks;
        for (int i = 0; i < 8; i++) {
            float angle = (float) (2 * Math.PI * i / 8) + 0.01F * ((ticks * 3));
            double x = radius * Mth.m_14031_((float) (angle + Math.PI)) + pos.f_82479_;
            double z = radius * Mth.m_14089_(angle) + pos.f_82481_;
            Networking.sendToAll(new ParticleSpawnerPacket(particle, x, (pos.f_82480_), z, 0, 0, 0));
        }
    }

    public static void createSwirlParticleEffect(Level world, ParticleOptions particle, Vec3 center,
                                                 double radius, double height, int particleCount, float swirlStrength, float speed) {
        for (int i = 0; i < particleCount; i++) {
            double angle = world.f_46441_.m_188500_() * 2 * Math.PI;
            double distance = radius * (0.5 + world.f_46441_.m_188500_() * 0.5);
            double heightOffset = world.f_46441_.m_188500_() * height;

            double spawnX = center.m_7096_() + Math.cos(angle) * distance;
            double spawnZ = center.m_7094_() + Math.sin(angle) * distance;
            double spawnY = center.m_7098_() + heightOffset;

            // Componente di swirl attorno al centro
            double swirlX = -Math.sin(angle) * swirlStrength;
            double swirlZ = Math.cos(angle) * swirlStrength;

            // Attrazione verso il centro
            double pullTowardCenterX = -Math.cos(angle) * (swirlStrength * 0.3);
            double pullTowardCenterZ = -Math.sin(angle) * (swirlStrength * 0.3);

            double velocityX = (swirlX + pullTowardCenterX);
            double velocityY = speed + world.f_46441_.m_188501_() * 0.05; // solo verso l'alto
            double velocityZ = (swirlZ + pullTowardCenterZ);

            createParticle(world, particle,
                    spawnX, spawnY, spawnZ,
                    1, velocityX, velocityY, velocityZ);
        }
    }

        public static void createInwardParticleCircle(Level world, ParticleOptions particle, Vec3 center,
                                                      double radius, int particleCount, float upSpeed) {
        for (int i = 0; i < particleCount; i++) {
            double angle = 2 * Math.PI * world.f_46441_.m_188500_();
            // Posizione di partenza sulla circonferenza
            double startX = center.m_7096_() + radius * Math.cos(angle);
            double startY = center.m_7098_();
            double startZ = center.m_7094_() + radius * Math.sin(angle);

            // Direzione verso il centro + leggera spinta verso l'alto
            double dirX = center.m_7096_() - startX;
            // upSpeed is put in before normalizing, so it competes with radius. With radius 1 and
            // upSpeed 1, both parts become about 0.707, and after the scaling below the motion is
            // 0.0707 sideways and 0.106 up. radius and upSpeed must not both be zero.
            double dirY = upSpeed;
            double dirZ = center.m_7094_() - startZ;
            double length = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
            dirX /= length;
            dirY /= length;
            dirZ /= length;

            createParticle(world, particle,
                    startX, startY, startZ,
                    1,
                    dirX * 0.1,
                    dirY * 0.15,
                    dirZ * 0.1
            );
        }
    }

    /**
     * The Random is built from seed alone, so the same seed always gives the same frequencies and
     * shape. Only preso depends on time, which keeps the rift steady from frame to frame apart
     * from a small shimmer.
     */
    public static Vec3 createStableRift(Level world, Vec3 center, long seed,
                                         float riftScale, float intensity, int time, Color color) {
        Random random = new Random(seed);

        float length = 4.0f * riftScale;
        // Parametri casuali ma stabili per frequenze e ampiezze
        float freqX1 = 1.5f + random.nextFloat();
        float freqX2 = 5.0f + random.nextFloat() * 3.0f;
        float freqX3 = 12.0f + random.nextFloat() * 10.0f;
        float freqZ1 = 1.5f + random.nextFloat();
        float freqZ2 = 5.0f + random.nextFloat() * 3.0f;
        float freqZ3 = 12.0f + random.nextFloat() * 10.0f;
        float ampX1 = 0.5f * riftScale;
        float ampX2 = 0.15f * riftScale;
        float ampX3 = 0.05f * riftScale;
        float preso = (float)Math.sin(time * 0.8) * 0.005f * riftScale;

        Vec3 start = center.m_82492_(0, length / 2.0, 0);
        Vec3 newCenter = center;

        // Numero particelle: base * lunghezza
        int baseParticles = 45;
        // The count scales with length. With riftScale 1, length is 4 and the count is 180; the
        // loop below is inclusive, so it visits 181 indices and t runs from 0 to 1. riftScale must
        // keep the count at 1 or more, or t becomes 0/0.
        int particleCount = (int)(baseParticles * length);

        for (int i = 0; i <= particleCount; i++) {
            float t = (float) i / particleCount;
            // Envelope sinusoidale più morbida (centro più lungo e visibile)
            float envelope = (float)Math.pow(Math.sin(t * Math.PI), 0.6);
            // This trims the thin tips. The envelope drops below 0.1 once sin(tπ) falls under
            // about 0.0215, which is t within about 0.007 of either end. With 180 particles that
            // skips indices 0, 1, 179 and 180.
            if (envelope < 0.1f) continue;

            // Calcolo offset base con fratturazioni
            double offsetX = Math.sin(t * Math.PI * freqX1) * ampX1
                    + Math.sin(t * Math.PI * freqX2 + seed) * ampX2
                    + Math.sin(t * Math.PI * freqX3 + seed * 2) * ampX3
                    + Math.cos(i * 13.5) * preso; // rumore fine stabile

            double offsetZ = Math.cos(t * Math.PI * freqZ1) * ampX1
                    + Math.cos(t * Math.PI * freqZ2 + seed) * ampX2
                    + Math.sin(t * Math.PI * freqZ3 + seed * 2) * ampX3
                    + Math.sin(i * 17.2) * preso;

            // Larghezza variabile sinusoidale + rumore per fratture
            float fractureNoise = 1.0f + (float)Math.sin(i * 0.8 + seed * 0.5) * 0.5f;
            float noise2 = (float)Math.cos(i * 23.1) * 0.3f;
            // The 0.6 floor keeps every particle at least 0.6 * envelope * intensity wide, even
            // where the noise terms cancel.
            float widthVariation = envelope * intensity * Math.max(0.6f, fractureNoise + noise2);

            // Calcolo posizione particella
            double px = start.f_82479_ + offsetX;
            double py = start.f_82480_ + t * length;
            double pz = start.f_82481_ + offsetZ;

            // Integer division picks the middle index, where t is about 0.5 and the envelope is 1,
            // so this index is never skipped. The point is computed on both sides, but particles
            // appear only when f_46443_ is true.
            if (i == particleCount / 2) {
                // Centro del rift
                newCenter = new Vec3(px, py, pz);
            }

            // Dimensione particella variabile
            float baseSize = 0.35f;
            float size = (baseSize + widthVariation * 0.2f) * riftScale;

            // Alcune particelle più piccole o più grandi per texture
            double sizeVariation = Math.abs(Math.sin(i * 99.0));
            // The size split depends only on the index, so the same particles stay large on every
            // frame.
            if (sizeVariation > 0.7) size *= 1.4f;
            else size *= 0.85f;

            // Aggiungi leggera variazione Y (jitter)
            double jitterY = Math.sin(i * 55.5) * 0.05 * riftScale;

            // Spawn particella
            if (world.f_46443_)
                world.m_6493_(
                    new GlowingParticleData(color, size, 3, 0f),
                    true, px, py + jitterY, pz, 0, 0, 0
            );

            // Fratturazioni interne: sparse particelle satellite
            if (widthVariation > 0.5f && Math.sin(i * 12.0) > 0) {
                // Satellites appear only where the rift is wide and sin(i * 12) is positive, which
                // gives a sparse, fixed set of indices.
                double satOffX = Math.sin(i * 7.0) * 0.15 * widthVariation * riftScale;
                double satOffZ = Math.cos(i * 9.0) * 0.15 * widthVariation * riftScale;
                if (world.f_46443_)
                    world.m_6493_(
                            new GlowingParticleData(color, size * 0.5f, 4, 0f),
                            true, px + satOffX, py + jitterY, pz + satOffZ, 0, 0, 0
                    );
            }
        }

        return newCenter;
    }

    public static void drawConnectionCircle(Level level, Vec3 pos, int ticks, double radius, Color color) {
        if (level.m_5776_()) return;

        int points = 16;
        float angleStep = 0.1F;
        for(int i = 0; i < points; i++) {
            // 16 points are spaced 22.5 degrees apart and advance 0.1 rad per tick, about one turn
            // every 63 ticks.
            float angle = (float)(2 * Math.PI * i / points) + angleStep * ticks;
            double x = pos.f_82479_ + radius * Math.cos(angle);
            double z = pos.f_82481_ + radius * Math.sin(angle);

            Networking.sendToAll(new ParticleSpawnerPacket(
                new GlowingParticleData(color, 0.15f, 33, 0.1f),
                x, pos.f_82480_, z, 0, 0, 0));
        }
    }

    public static void drawAnimatedCyl(Level level, Vec3 pos, int ticks, double radius, Color color) {
        // Ten points on an eighth-turn spacing means indices 8 and 9 land on the angles of 0 and
        // 1.
        for (int i = 0; i < 10; i++) {
            float angle = (float) (2 * Math.PI * i / 8) + 0.01F * ((ticks * 3));
            double x = radius * Mth.m_14031_((float) (angle + Math.PI)) + pos.f_82479_;
            double z = radius * Mth.m_14089_(angle) + pos.f_82481_;
            if(level.m_5776_()) level.m_6493_(new GlowingParticleData(color, Math.max(0.1f, (float) radius / 5f), 6, 0.002f), true, x, (pos.f_82480_), z, 0, 0, 0);
            else Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(color, Math.max(0.1f, (float) radius / 5f), 6, 0.002f), x, (pos.f_82480_), z, 0, 0, 0));
        }
    }

    public static void drawAnimatedCyl(Level level, Vec3 pos, int ticks, double radius, int lifetime, int amount, Color color) {
        for (int i = 0; i < amount; i++) {
            // The spacing is fixed at an eighth of a turn whatever amount is. With amount above 8
            // the later indices repeat earlier angles, and with fewer than 8 the ring is only
            // partly drawn.
            float angle = (float) (2 * Math.PI * i / 8) + 0.01F * ((ticks * 3));
            double x = radius * Mth.m_14031_((float) (angle + Math.PI)) + pos.f_82479_;
            double z = radius * Mth.m_14089_(angle) + pos.f_82481_;
            if(level.m_5776_()) level.m_6493_(new GlowingParticleData(color, Math.max(0.1f, (float) radius / 5f), lifetime, 0.002f), true, x, (pos.f_82480_), z, 0, 0, 0);
            else Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(color, Math.max(0.1f, (float) radius / 5f), lifetime, 0.002f), x, (pos.f_82480_), z, 0, 0, 0));
        }
    }

    public static void drawAnimatedCyl(Level level, ParticleOptions options, Vec3 pos, int ticks, double radius, int amount) {
        for (int i = 0; i < amount; i++) {
            float angle = (float) (2 * Math.PI * i / 8) + 0.01F * ((ticks * 3));
            double x = radius * Mth.m_14031_((float) (angle + Math.PI)) + pos.f_82479_;
            double z = radius * Mth.m_14089_(angle) + pos.f_82481_;
            if(level.m_5776_()) level.m_6493_(options, true, x, (pos.f_82480_), z, 0, 0, 0);
            else Networking.sendToAll(new ParticleSpawnerPacket(options, x, (pos.f_82480_), z, 0, 0, 0));
        }
    }
}
