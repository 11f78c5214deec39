package it.callefen.etheria.utils;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ParticleUtils {

    /**
     * The loop places 10 particles, but angles step by 2π/8. So i = 8 and 9 fall a full turn past
     * i = 0 and 1, on the same spots. The ring turns 0.03 rad per tick. Size is radius / 4, never
     * below 0.1.
     */
    public static void drawClientAnimatedCyl(Level level, Vec3 pos, int tickCount, double radius, Color color) {
        for(int i = 0; i < 10; i++) {
            float angle = (float)(2.0F * Math.PI * (double)i / 8.0) + 0.01F * (float)(tickCount * 3);
            double extraX = radius * (double)Mth.m_14031_((float)(Math.PI + (double)angle)) + pos.f_82479_;
            double extraZ = radius * (double)Mth.m_14089_(angle) + pos.f_82481_;

            level.m_6493_(new GlowingParticleData(color, Math.max(0.1F, (float)radius / 4.0F), 6, 0.02F), true, extraX, pos.f_82480_, extraZ, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Returns at once when m_5776_ is true, so the rest runs only when it is false. Every ring
     * point also gets a particle line to pos2, so ten lines converge there.
     */
    public static void drawAnimatedCylWithLines(Level level, Vec3 pos, int tickCount, double radius, Color color, Vec3 pos2) {
        if(level.m_5776_()) return;

        for(int i = 0; i < 10; i++) {
            float angle = (float)(2.0F * Math.PI * (double)i / 8.0) + 0.01F * (float)(tickCount * 3);
            double extraX = radius * (double)Mth.m_14031_((float)(Math.PI + (double)angle)) + pos.f_82479_;
            double extraZ = radius * (double)Mth.m_14089_(angle) + pos.f_82481_;

            if(level.m_5776_()) {
                level.m_6493_(new GlowingParticleData(color, Math.max(0.1F, (float)radius / 5.0F), 6, 0.002F), true, extraX, pos.f_82480_, extraZ, 0.0, 0.0, 0.0);
            } else {
                Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(color, Math.max(0.1F, (float)radius / 5.0F), 6, 0.002F), extraX, pos.f_82480_, extraZ, 0.0, 0.0, 0.0));
            }
            drawParticleLine(new GlowingParticleData(color, 0.2F, 40, 0.025F), level, new Vec3(extraX, pos.f_82480_, extraZ), pos2, 1, 1.2F);
        }
    }

    public static void drawTriangleWings(Level level, ParticleOptions particleOptions, Entity entity, double wingSpan, double wingChord, int particleDensity, double maxSpeed) {
        Vec3 attachPoint = entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.75, 0.0);
        float yaw = entity.m_146908_();
        double yawRad = Math.toRadians(-yaw);
        Vec3 baseForwardDir = new Vec3(Math.sin(yawRad), 0.0, Math.cos(yawRad)).m_82541_();
        Vec3 movement = entity.m_20184_();
        double speed = movement.m_82553_();
        // Below speed 0.01 the facing direction is used. Above it the flow points opposite the
        // motion.
        Vec3 flowDirection = speed < 0.01 ? baseForwardDir : movement.m_82541_().m_82490_(-1.0);
        // At zero speed the wings face the entity's yaw. As speed nears maxSpeed they lean fully
        // into the flow, so maxSpeed should be positive.
        double blendFactor = Mth.m_14008_(speed / maxSpeed, 0.0, 1.0);
        Vec3 finalForwardDir = baseForwardDir.m_165921_(flowDirection, blendFactor).m_82541_();
        Vec3 upVector = new Vec3(0.0F, 1.0F, 0.0F);
        // If finalForwardDir is vertical, this cross product has no length.
        Vec3 finalRightDir = upVector.m_82537_(finalForwardDir).m_82541_();

        for (int side = -1; side <= 1; side += 2) {
            Vec3 wingDirection = finalRightDir.m_82490_(side);
            // density 10 and span 1.5 give 15 rows; a product below 1 draws nothing on that side.
            int stepsSpan = (int) ((double) particleDensity * wingSpan);

            for (int i = 0; i < stepsSpan; i++) {
                double spanProgress = (double) i / (double) stepsSpan;
                Vec3 spanOffset = wingDirection.m_82490_(spanProgress * wingSpan);
                // The chord shrinks linearly from wingChord at the root to 0 at the tip, which
                // makes the triangle. Rows get density * chord / 2 candidates, e.g. 10 * 1.0 / 2 =
                // 5.
                double currentChord = wingChord * (1.0 - spanProgress);
                int stepsChord = (int) ((double) particleDensity * currentChord / 2.0);

                for (int j = 0; j < stepsChord; j++) {
                    // Candidates pass when the float is at most 0.65, so about 65% are drawn,
                    // thinning the wing.
                    if (!(level.f_46441_.m_188501_() > 0.65F)) {
                        // Uniform in -0.5..0.5 of the current chord, so each row is centred on the
                        // span line.
                        double chordProgress = level.f_46441_.m_188500_() - 0.5;
                        Vec3 chordOffset = finalForwardDir.m_82490_(chordProgress * currentChord);
                        Vec3 particlePos = attachPoint.m_82549_(spanOffset).m_82549_(chordOffset);
                        // This overload has no velocityCap and passes the three values straight
                        // through as velocity, so these particles start at rest.
                        createParticle(level, particleOptions, particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_, 1, 0.0, 0.0, 0.0);
                    }
                }
            }
        }
    }

    /**
     * Each of the 12 edges is equally likely whatever its length, so short edges get denser
     * particles. Cases 0-3 are the edges along Y, 4-7 along X, 8-11 along Z.
     */
    public static void createHollowAABB(Level level, ParticleOptions particleOptions, AABB box, int count, double maxSpeed) {
        double minX = box.f_82288_;
        double minY = box.f_82289_;
        double minZ = box.f_82290_;
        double maxX = box.f_82291_;
        double maxY = box.f_82292_;
        double maxZ = box.f_82293_;
        Random random = new Random();

        for (int i = 0; i < count; i++) {
            int edge = random.nextInt(12);
            double x = 0.0;
            double y = 0.0;
            double z = 0.0;
            switch (edge) {
                case 0:
                    x = minX;
                    y = minY + random.nextDouble() * (maxY - minY);
                    z = minZ;
                    break;
                case 1:
                    x = maxX;
                    y = minY + random.nextDouble() * (maxY - minY);
                    z = minZ;
                    break;
                case 2:
                    x = minX;
                    y = minY + random.nextDouble() * (maxY - minY);
                    z = maxZ;
                    break;
                case 3:
                    x = maxX;
                    y = minY + random.nextDouble() * (maxY - minY);
                    z = maxZ;
                    break;
                case 4:
                    x = minX + random.nextDouble() * (maxX - minX);
                    y = minY;
                    z = minZ;
                    break;
                case 5:
                    x = minX + random.nextDouble() * (maxX - minX);
                    y = maxY;
                    z = minZ;
                    break;
                case 6:
                    x = minX + random.nextDouble() * (maxX - minX);
                    y = minY;
                    z = maxZ;
                    break;
                case 7:
                    x = minX + random.nextDouble() * (maxX - minX);
                    y = maxY;
                    z = maxZ;
                    break;
                case 8:
                    x = minX;
                    y = minY;
                    z = minZ + random.nextDouble() * (maxZ - minZ);
                    break;
                case 9:
                    x = maxX;
                    y = minY;
                    z = minZ + random.nextDouble() * (maxZ - minZ);
                    break;
                case 10:
                    x = minX;
                    y = maxY;
                    z = minZ + random.nextDouble() * (maxZ - minZ);
                    break;
                case 11:
                    x = maxX;
                    y = maxY;
                    z = minZ + random.nextDouble() * (maxZ - minZ);
            }

            double velX = (random.nextDouble() - 0.5) * maxSpeed;
            double velY = (random.nextDouble() - 0.5) * maxSpeed;
            double velZ = (random.nextDouble() - 0.5) * maxSpeed;
            // With amount 1, velX..velZ act as the Gaussian position spread and maxSpeed as the
            // speed scale. The particle is jittered off the edge, and velX..velZ are not its
            // velocity.
            createParticle(level, particleOptions, x, y, z, 1, velX, velY, velZ, maxSpeed);
        }

    }

    /**
     * Spread is Gaussian with deviation half the width on X and Z and height / 2.2 on Y. A 2-tall
     * box gives about 0.91 on Y. Some particles land outside the box.
     */
    public static void createAABB(Level level, ParticleOptions particleOptions, AABB box, int count, double maxSpeed) {
        Vec3 center = box.m_82399_();
        double deltaX = box.m_82362_() / (double)2.0F;
        double deltaY = box.m_82376_() / 2.2;
        double deltaZ = box.m_82385_() / (double)2.0F;
        createParticle(level, particleOptions, center.f_82479_, center.f_82480_, center.f_82481_, count, deltaX, deltaY, deltaZ, maxSpeed);
    }

    public static void createParticle(Level world, ParticleOptions particle, Vec3 pos, int amount, double spreadX, double spreadY, double spreadZ, double velocityCap) {
        createParticle(world, particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, amount, spreadX, spreadY, spreadZ, velocityCap);
    }

    public static void createParticle(Level world, ParticleOptions particle, Vec3 pos, int amount, double spreadX, double spreadY, double spreadZ) {
        createParticle(world, particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, amount, spreadX, spreadY, spreadZ);
    }

    /**
     * When f_46443_ is true, particles spawn locally; otherwise one packet is broadcast per
     * particle. With amount 0 on the f_46443_ side, one particle spawns at pos with velocity
     * spread * velocityCap, so the spreads act as a direction. On the other side amount 0 sends
     * nothing.
     */
    public static void createParticle(Level world, ParticleOptions particle, double posX, double posY, double posZ, int amount, double spreadX, double spreadY, double spreadZ, double velocityCap) {
        Random random = new Random();
        if (world.f_46443_) {
            if (amount == 0) {
                double velocityX = spreadX * velocityCap;
                double velocityY = spreadY * velocityCap;
                double velocityZ = spreadZ * velocityCap;
                world.m_6493_(particle, true, posX, posY, posZ, velocityX, velocityY, velocityZ);
            } else {
                synchronized(random) {

                    for(int j = 0; j < amount; ++j) {
                        // The draws are Gaussian, so offsets and speeds have no upper bound.
                        double offsetX = random.nextGaussian() * spreadX;
                        double offsetY = random.nextGaussian() * spreadY;
                        double offsetZ = random.nextGaussian() * spreadZ;
                        double speedX = random.nextGaussian() * velocityCap;
                        double speedY = random.nextGaussian() * velocityCap;
                        double speedZ = random.nextGaussian() * velocityCap;
                        world.m_6493_(particle, true, posX + offsetX, posY + offsetY, posZ + offsetZ, speedX, speedY, speedZ);
                    }
                }
            }
        } else {
            synchronized(random) {

                for(int j = 0; j < amount; ++j) {
                    double offsetX = random.nextGaussian() * spreadX;
                    double offsetY = random.nextGaussian() * spreadY;
                    double offsetZ = random.nextGaussian() * spreadZ;
                    double speedX = random.nextGaussian() * velocityCap;
                    double speedY = random.nextGaussian() * velocityCap;
                    double speedZ = random.nextGaussian() * velocityCap;
                    Networking.sendToAll(new ParticleSpawnerPacket(particle, posX + offsetX, posY + offsetY, posZ + offsetZ, speedX, speedY, speedZ));
                }
            }
        }

    }

    /**
     * The sign of each spread picks the shape on that axis. A positive spread gives a Gaussian in
     * both directions. Zero or negative uses nextDouble() - 1, which lies in [-1, 0), times
     * |spread|, so that axis only goes negative. For example, spreadY -0.5 puts offsets in [-0.5,
     * 0). Speeds use the same draw, also scaled by velocityCap.
     */
    public static void createVelocityParticle(Level world, ParticleOptions particle, Vec3 pos, int amount, double spreadX, double spreadY, double spreadZ, double velocityCap) {
        Random random = new Random();
        if (world.f_46443_) {
            if (amount == 0) {
                // A non-positive spread is scaled by a random factor in [0, 1), so it never turns
                // positive.
                double velocityX = spreadX > (double)0.0F ? spreadX * velocityCap : random.nextDouble() * spreadX * velocityCap;
                double velocityY = spreadY > (double)0.0F ? spreadY * velocityCap : random.nextDouble() * spreadY * velocityCap;
                double velocityZ = spreadZ > (double)0.0F ? spreadZ * velocityCap : random.nextDouble() * spreadZ * velocityCap;
                world.m_6493_(particle, true, pos.f_82479_, pos.f_82480_, pos.f_82481_, velocityX, velocityY, velocityZ);
            } else {
                for(int j = 0; j < amount; ++j) {
                    double offsetX = (spreadX > (double)0.0F ? random.nextGaussian() : random.nextDouble() - (double)1.0F) * Math.abs(spreadX);
                    double offsetY = (spreadY > (double)0.0F ? random.nextGaussian() : random.nextDouble() - (double)1.0F) * Math.abs(spreadY);
                    double offsetZ = (spreadZ > (double)0.0F ? random.nextGaussian() : random.nextDouble() - (double)1.0F) * Math.abs(spreadZ);
                    double speedX = (spreadX > (double)0.0F ? random.nextGaussian() : random.nextDouble() - (double)1.0F) * Math.abs(spreadX) * velocityCap;
                    double speedY = (spreadY > (double)0.0F ? random.nextGaussian() : random.nextDouble() - (double)1.0F) * Math.abs(spreadY) * velocityCap;
                    double speedZ = (spreadZ > (double)0.0F ? random.nextGaussian() : random.nextDouble() - (double)1.0F) * Math.abs(spreadZ) * velocityCap;
                    world.m_6493_(particle, true, pos.f_82479_ + offsetX, pos.f_82480_ + offsetY, pos.f_82481_ + offsetZ, speedX, speedY, speedZ);
                }
            }
        } else {
            for(int j = 0; j < amount; ++j) {
                double offsetX = (spreadX > (double)0.0F ? random.nextGaussian() : random.nextDouble() - (double)1.0F) * Math.abs(spreadX);
                double offsetY = (spreadY > (double)0.0F ? random.nextGaussian() : random.nextDouble() - (double)1.0F) * Math.abs(spreadY);
                double offsetZ = (spreadZ > (double)0.0F ? random.nextGaussian() : random.nextDouble() - (double)1.0F) * Math.abs(spreadZ);
                double speedX = (spreadX > (double)0.0F ? random.nextGaussian() : random.nextDouble() - (double)1.0F) * Math.abs(spreadX) * velocityCap;
                double speedY = (spreadY > (double)0.0F ? random.nextGaussian() : random.nextDouble() - (double)1.0F) * Math.abs(spreadY) * velocityCap;
                double speedZ = (spreadZ > (double)0.0F ? random.nextGaussian() : random.nextDouble() - (double)1.0F) * Math.abs(spreadZ) * velocityCap;
                Networking.sendToAll(new ParticleSpawnerPacket(particle, pos.f_82479_ + offsetX, pos.f_82480_ + offsetY, pos.f_82481_ + offsetZ, speedX, speedY, speedZ));
            }
        }

    }

    /**
     * All amount particles share one point, and the spreads are their velocity. With amount 0 one
     * spawns when f_46443_ is true, and none otherwise.
     */
    public static void createParticle(Level world, ParticleOptions particle, double posX, double posY, double posZ, int amount, double spreadX, double spreadY, double spreadZ) {
        Random random = new Random();
        if (world.f_46443_) {
            if (amount == 0) {
                world.m_6493_(particle, true, posX, posY, posZ, spreadX, spreadY, spreadZ);
            } else {
                synchronized(random) {

                    for(int j = 0; j < amount; ++j) {
                        world.m_6493_(particle, true, posX, posY, posZ, spreadX, spreadY, spreadZ);
                    }
                }
            }
        } else {
            synchronized(random) {
                for(int j = 0; j < amount; ++j) {
                    Networking.sendToAll(new ParticleSpawnerPacket(particle, posX, posY, posZ, spreadX, spreadY, spreadZ));
                }
            }
        }

    }

    /**
     * Point count is length * density, e.g. 5 * 4 = 20. The loop uses <=, so at full progress the
     * point at t = 1 is included, making totalPoints + 1 particles.
     */
    public static void createWavyLine(Level level, ParticleOptions particle, Vec3 start, Vec3 end, int tickCount, int maxTime, double density, double amplitude, long seed, boolean finish) {
        double dirX = end.f_82479_ - start.f_82479_;
        double dirY = end.f_82480_ - start.f_82480_;
        double dirZ = end.f_82481_ - start.f_82481_;
        double totalLength = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
        // Guards the division by totalLength below.
        if (totalLength < 1.0E-4) {
            return;
        }

        int totalPoints = (int)(totalLength * (double)density);
        if (totalPoints <= 0) {
            return;
        }

        // maxTime of 0 or less shows the whole line at once.
        double progress = maxTime <= 0 ? (double)1.0F : Math.min((double)1.0F, (double)tickCount / (double)maxTime);
        int pointsToDisplay = (int)((double)totalPoints * progress);
        double normX = dirX / totalLength;
        double normY = dirY / totalLength;
        double normZ = dirZ / totalLength;
        Random random = new Random(seed);
        // A fixed seed gives the same factor, in [0.5, 2.0), on every call, so the amplitude stays
        // steady across ticks.
        double amplitudeVariation = 0.5 + random.nextFloat() * 1.5;
        double adjustedAmplitude = amplitude * amplitudeVariation;
        // finish makes the particles drift down at 0.2.
        double vy = finish ? -0.2 : (double)0.0F;
        boolean client = level.m_5776_();

        for(int i = 0; i <= pointsToDisplay; ++i) {
            double t = (double)i / (double)totalPoints;
            // 4t(1 - t) is 0 at both ends and 1 at t = 0.5, which pins the wave to start and end.
            // The sine and cosine offsets go on world X and Y, not across the line, and Z gets
            // none.
            double scaledAmplitude = adjustedAmplitude * t * ((double)1.0F - t) * (double)4.0F;
            double angle = t * Math.PI * (double)2.0F;
            double px = start.f_82479_ + normX * (t * totalLength) + Math.sin(angle) * scaledAmplitude;
            double py = start.f_82480_ + normY * (t * totalLength) + Math.cos(angle) * scaledAmplitude;
            double pz = start.f_82481_ + normZ * (t * totalLength);
            if (client) {
                level.m_6493_(particle, true, px, py, pz, 0.0, vy, 0.0);
            } else {
                Networking.sendToAll(new ParticleSpawnerPacket(particle, px, py, pz, 0.0, vy, 0.0));
            }
        }

    }

        /**
         * Here progress is not capped. Past 0.5 the start index advances, so the line grows and
         * then retracts from its start. At progress 0.75, startIndex is half of totalPoints. At
         * 1.0 it is clamped to totalPoints - 1 and endIndex is totalPoints, leaving two points.
         */
        public static void createWavyLine(Level level, ParticleOptions particle, Vec3 start, Vec3 end, int tickCount, int maxTime, double density, double amplitude, long seed) {
        double dirX = end.f_82479_ - start.f_82479_;
        double dirY = end.f_82480_ - start.f_82480_;
        double dirZ = end.f_82481_ - start.f_82481_;
        double totalLength = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
        if (totalLength < 1.0E-4) {
            return;
        }

        int totalPoints = (int) (totalLength * density);
        if (totalPoints <= 0) {
            return;
        }

        double progress = maxTime <= 0 ? 1.0 : (double) tickCount / (double) maxTime;
        int startIndex = 0;
        int endIndex = (int) ((double) totalPoints * progress);

        // Progress oltre 0.5: adatta il range di punti da renderizzare
        if (progress > 0.5) {
            double adjustedProgress = (progress - 0.5) * 2.0;
            startIndex = (int) ((double) totalPoints * adjustedProgress);
        }

        // Keeps both indexes within the point range when progress runs past 1.
        startIndex = Math.min(startIndex, totalPoints - 1);
        endIndex = Math.min(endIndex, totalPoints);

        // Direzione normalizzata della linea
        double normX = dirX / totalLength;
        double normY = dirY / totalLength;
        double normZ = dirZ / totalLength;

        // Inizializza random per le caratteristiche onda
        Random random = new Random(seed);
        double amplitudeVariation = 0.5 + random.nextFloat() * 1.5;
        double adjustedAmplitude = amplitude * amplitudeVariation;

        boolean client = level.m_5776_();

        // Genera particelle
        for(int i = startIndex; i <= endIndex; ++i) {
            double t = (double) i / (double) totalPoints;
            double scaledAmplitude = adjustedAmplitude * t * (1.0 - t) * 4.0;
            double angle = t * Math.PI * 2.0;
            double px = start.f_82479_ + normX * (t * totalLength) + Math.sin(angle) * scaledAmplitude;
            double py = start.f_82480_ + normY * (t * totalLength) + Math.cos(angle) * scaledAmplitude;
            double pz = start.f_82481_ + normZ * (t * totalLength);
            if (client) {
                level.m_6493_(particle, true, px, py, pz, 0.0, 0.0, 0.0);
            } else {
                Networking.sendToAll(new ParticleSpawnerPacket(particle, px, py, pz, 0.0, 0.0, 0.0));
            }
        }

    }

    /**
     * The list holds start, the points for i = 1..totalPoints-1, then end. With totalPoints 0 or 1
     * only start and end remain.
     */
    private static List<Vec3> generateSmoothSpiralLine(Vec3 start, Vec3 end, double density, double amplitude, long seed) {
        Random random = new Random(seed);
        List<Vec3> points = new ArrayList<>();

        //variabili spirale
        Vec3 direction = end.m_82546_(start);
        double totalLength = direction.m_82553_();
        Vec3 normalizedDirection = direction.m_82541_();
        double amplitudeVariation = 0.5 + random.nextFloat() * 1.5;
        double adjustedAmplitude = amplitude * amplitudeVariation;
        int totalPoints = (int) (totalLength * density);

        //aggiungi punto iniziale
        points.add(start);

        //genera punti intermedi della spirale
        for(int i=1; i<totalPoints; i++) {
            double t = (double) i/ (double) totalPoints;
            double scaledAmplitude = adjustedAmplitude * smoothStep(t);

            //punto base sulla linea
            Vec3 pointOnLine = start.m_82549_(normalizedDirection.m_82490_(t * totalLength));

            //offset della spirale usando funzioni trigonometriche
            Vec3 offset = generateSpiralOffset(t, scaledAmplitude);

            //aggiungi l'offset al punto base
            Vec3 finalPoint = pointOnLine.m_82549_(offset);
            points.add(finalPoint);
        }

        //aggiungi punto finale
        points.add(end);
        return points;
    }

    private static Vec3 generateSpiralOffset(double t, double amplitude) {
        //angolo basato sulla posizione along the line
        double angle = t * Math.PI * 2.0;

        //componenti x e y per la spirale
        double offsetX = Math.sin(angle) * amplitude;
        double offsetY = Math.cos(angle) * amplitude;

        //z resta a 0 (spirale piatta)
        return new Vec3(offsetX, offsetY, 0.0);
    }

    /**
     * Parabola 0 at t = 0 and 1, peak 1 at 0.5; t = 0.25 gives 0.75.
     */
    private static double smoothStep(double t) {
        return t * (1.0 - t) * 4.0;
    }

    /**
     * Progress is capped at 1, so after maxTime the full spiral keeps showing.
     */
    public static void createSpringSpiral(Level level, ParticleOptions particle, Vec3 start, Vec3 end, int tickCount, int maxTime, double density, double amplitude, double twistFrequency, long seed) {
        double progress = Math.min(1.0, (double) tickCount / maxTime);

        //genera la spirale con configurazione 1
        List<Vec3> spiralPoints1 = generateSpringSpiral(start, end, density, amplitude, twistFrequency, seed, Math.PI);

        //calcola quanti punti mostrare in base al progresso
        int pointsToDisplay = (int) (spiralPoints1.size() * progress);

        //renderizza i punti della prima spirale
        for(int i = 0; i < pointsToDisplay; i++) {
            Vec3 point1 = spiralPoints1.get(i);

            if(level.m_5776_()) {
                level.m_6493_(particle, true, point1.f_82479_, point1.f_82480_, point1.f_82481_, 0.0, 0.0, 0.0);
            } else {
                Networking.sendToAll(new ParticleSpawnerPacket(particle, point1.f_82479_, point1.f_82480_, point1.f_82481_, 0.0, 0.0, 0.0));
            }
        }
    }
}
