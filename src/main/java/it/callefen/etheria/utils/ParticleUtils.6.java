package it.callefen.etheria.utils;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.enigma.EnigmaUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import lombok.Data;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ParticleUtils {

    /**
     * Disegna un raggio cryo con anelli perpendicolari, impulso lungo il raggio e stream a doppia elica.
     *
     * @param progress contatore di tick usato per animare anelli e impulsi.
     */
    public static void drawCryoBeamEffects(Level level, Vec3 start, Vec3 end, int progress, boolean hitTarget) {
        // Does nothing unless level.f_46443_ is set; every draw method here keeps the same guard.
        if (!level.f_46443_)
            return;

        Vec3 delta = end.m_82546_(start);
        double distance = delta.m_82553_();
        // Beams shorter than 0.05 are skipped, so a direction is never derived from a near-zero
        // delta.
        if (distance < 0.05)
            return;

        Vec3 dir = delta.m_82541_();
        // Picks a reference axis far from dir, so u and v built from it do not degenerate when the
        // beam runs almost along the f_82480_ axis.
        Vec3 basisAxis = Math.abs(dir.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = dir.m_82537_(basisAxis).m_82541_();
        Vec3 v = u.m_82537_(dir).m_82541_();

        Color cryoCore = new Color(220, 250, 255);
        Color cryoGlow = ElementsUtils.getColorByElement(Element.CRYO);

        drawPerpendicularRing(level, start.m_82549_(dir.m_82490_(0.35)), u, v, 0.32, 8, progress * 0.25, cryoGlow,
                0.16f);

        if (progress % 2 == 0) {
            // The pulse wraps along the beam once every ~16.7 ticks; progress 20 gives 1.2 % 1.0 =
            // 0.2 of the way.
            double pulseT = (progress * 0.06) % 1.0;
            Vec3 pulsePos = start.m_165921_(end, pulseT);
            // The negative phase turns this ring against the start ring.
            drawPerpendicularRing(level, pulsePos, u, v, 0.24, 6, -progress * 0.35, cryoCore, 0.14f);
        }

        // On a hit the impact ring breathes between 0.40 and 0.50; otherwise it stays fixed at
        // 0.28.
        double impactRadius = hitTarget ? 0.45 + 0.05 * Math.sin(progress * 0.2) : 0.28;
        drawPerpendicularRing(level, end.m_82546_(dir.m_82490_(0.15)), u, v, impactRadius, 10, -progress * 0.2,
                hitTarget ? cryoCore : cryoGlow, hitTarget ? 0.20f : 0.14f);

        if (hitTarget && progress % 3 == 0) {
            level.m_6493_(new GlowingParticleData(cryoCore, 0.22f, 8, 0),
                    true, end.f_82479_, end.f_82480_, end.f_82481_,
                    (level.f_46441_.m_188500_() - 0.5) * 0.06,
                    (level.f_46441_.m_188500_() - 0.5) * 0.06,
                    (level.f_46441_.m_188500_() - 0.5) * 0.06);
        }

        // A new stream is queued only every sixth tick to limit how many exist at once.
        if (progress % 6 == 0) {
            // The phase is wrapped to one turn; progress 36 gives 7.2 − 2π ≈ 0.917.
            double phase = (progress * 0.20) % (Math.PI * 2);
            // The stream width never drops below 0.8, so beams shorter than about 5.33 share the
            // same width; a distance of 10 gives 1.5.
            EtherStream stream = new EtherStream(
                    start, end,
                    cryoGlow, cryoCore,
                    Math.max(0.8f, (float) distance * 0.15f),
                    0.06f,
                    12.0f,
                    16,
                    0.15f, 0.85f,
                    EtherStreamPaths.dnaPath(0.22, Math.max(1, distance * 0.35), phase),
                    level.m_46472_()
            );

            EtherStream.StreamManager.spawn(stream);
        }
    }

    public static void drawPerpendicularRing(Level level, Vec3 center, Vec3 u, Vec3 v, double radius, int points, double phase, Color color, float size) {
        for (int i = 0; i < points; i++) {
            // Points are evenly spaced and shifted by phase; 8 points sit 45° apart. Zero points
            // draws nothing.
            double a = (Math.PI * 2.0 * i / points) + phase;
            Vec3 p = center.m_82549_(u.m_82490_(Math.cos(a) * radius)).m_82549_(v.m_82490_(Math.sin(a) * radius));
            level.m_6493_(new GlowingParticleData(color, size, 3, 0f), true,
                    p.f_82479_, p.f_82480_, p.f_82481_, 0.0, 0.0, 0.0);
        }
    }

    public static void drawIceSourceAmbient(Level level, Vec3 blockPos, boolean thawing) {
        if (!level.f_46443_)
            return;

        double angle = Math.PI * 2 * level.f_46441_.m_188501_();
        double radiusX = Math.cos(angle) * (0.35);
        double radiusZ = Math.sin(angle) * (0.35);

        int color;
        float size;
        int maxAge;

        if (!thawing) {
            color = ColorUtils.getRandomColorRGB(new Color(0x5C99C7), new Color(0xEDFCFF), new Color(0xAAE4F4), new Color(0x8AD6E3));
            size = Math.max(0.05f, level.f_46441_.m_188501_() / 2f);
            maxAge = 40 + level.f_46441_.m_216339_(3, 10);
        } else {
            color = ColorUtils.getRandomColorRGB(
                    new Color(0xECA995),
                    new Color(0xB95D5D),
                    new Color(0xECA995),
                    new Color(0xEDFCFF),
                    new Color(0xAAE4F4),
                    new Color(0x8AD6E3)
            );
            // A thawing source uses shorter-lived, possibly smaller particles and adds warm colors
            // to the cold palette.
            size = Math.max(0.03f, level.f_46441_.m_188501_() / 2f);
            maxAge = 30 + level.f_46441_.m_216339_(3, 10);
        }

        level.m_7106_(
                new GlowingParticleData(color, size, maxAge, 0.05f, 1),
                blockPos.f_82479_ + 0.5 + radiusX,
                blockPos.f_82480_ + 0.55,
                blockPos.f_82481_ + 0.5 + radiusZ,
                0.0,
                0.014,
                0.0
        );

    }

    public static void drawIceSourceRing(Level level, Vec3 blockPos, float radius) {
        if (!level.f_46443_)
            return;

        // The particle count grows with the radius as ceil(6 * radius); radius 1.5 gives 9 points
        // spaced 2π/9 apart. A radius of 0 or less draws nothing.
        for (int i = 0; i < 6f * radius; i++) {
            double angle = Math.PI * 2 * (((double) i / radius) / 6.0);

            double radiusX = Math.cos(angle) * radius;
            double radiusZ = Math.sin(angle) * radius;

            level.m_7106_(
                    new GlowingParticleData(ColorUtils.getRandomColorRGB(
                            new Color(0x5C99C7), new Color(0xEDFCFF), new Color(0xAAE4F4), new Color(0x8AD6E3)),
                            Math.max(0.08f, level.f_46441_.m_188501_() / 1.5f),
                            60 + level.f_46441_.m_216339_(3, 10),
                            0.05f,
                            1),
                    blockPos.f_82479_ + 0.5 + radiusX,
                    blockPos.f_82480_ + 0.5,
                    blockPos.f_82481_ + 0.5 + radiusZ,
                    0.0,
                    -0.025,
                    0.0);
        }
    }

    public static void drawEtherCollectorAmbient(Level level, Vec3 blockPos, int ether, boolean hasEnigma, int gameTime) {
        if (!level.f_46443_)
            return;

        if (hasEnigma) {
            level.m_7106_(
                    new GlowingParticleData(EnigmaUtils.getEnigmaStartColor(gameTime).getRGB(),
                            Math.max(0.1f, level.f_46441_.m_188501_() / 4),
                            20 + level.f_46441_.m_216339_(3, 30),
                            0.1f,
                            1),
                    blockPos.f_82479_ + level.f_46441_.m_188501_(),
                    blockPos.f_82480_ + 0.7,
                    blockPos.f_82481_ + level.f_46441_.m_188501_(),
                    0.0,
                    0.016,
                    0.0);
        }

        // With no ether, only the enigma particle can appear.
        if (ether > 0) {
            double angle = Math.PI * 2 * level.f_46441_.m_188501_();
            double radiusX = Math.cos(angle) * 0.5;
            double radiusZ = Math.sin(angle) * 0.5;
            level.m_7106_(new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.ETHER).getRGB(),
                            Math.max(0.05f, level.f_46441_.m_188501_() / 2f),
                            ether / 4 + level.f_46441_.m_216339_(3, 10),
                            0.1f,
                            1),
                    blockPos.f_82479_ + 0.5 + radiusX,
                    blockPos.f_82480_ + 0.3,
                    blockPos.f_82481_ + 0.5 + radiusZ,
                    0.0,
                    0.016,
                    0.0);
        }
    }

    public static void drawCollectorWavyLine(Level level, Vec3 center, Vec3 resourcesPipe, float offsetX, float offsetY, float offsetZ, int tickCount, int maxTime, float amplitude, int seed, boolean burst) {
        if (!level.f_46443_)
            return;

        Color randomColor = ElementsUtils.getRandomColorByElement(Element.ETHER);

        if (burst) {
            createParticle(level, new GlowingParticleData(randomColor, 0.4f, 30 + level.f_46441_.m_216339_(5, 10), 0.002f),
                    resourcesPipe.f_82479_ + offsetX, resourcesPipe.f_82480_ + offsetY, resourcesPipe.f_82481_ + offsetZ,
                    5, 0.02, 0.02, 0.02, 0.005f);
        }

        // Fires on each of the last 5 ticks, and also on any later tick.
        if (tickCount >= maxTime - 5) {
            createParticle(level, new GlowingParticleData(randomColor, 0.3f, 10 + level.f_46441_.m_216339_(5, 10), 0.002f),
                    center.f_82479_, center.f_82480_, center.f_82481_,
                    2, 0.02, 0.02, 0.02, 0.005f);
        }

        // The line is timed to end 5 ticks before maxTime, when the closing burst at the center
        // fires. Particle size shrinks as tickCount grows; maxTime 40 gives 0.32 at tick 0 and
        // 0.23 at tick 30.
        createWavyLine(level, new GlowingParticleData(randomColor, 0.2f + ((maxTime - tickCount) * 0.003f), 3, 0.1f),
                resourcesPipe.m_82520_(offsetX, offsetY, offsetZ),
                center,
                tickCount,
                maxTime - 5,
                20,
                amplitude,
                seed
        );
    }

    public static void drawCollectorTransferLine(Level level, Vec3 posCenter, Vec3 posRes) {
        if (!level.f_46443_)
            return;

        drawParticleLine(
                new GlowingParticleData(
                        ColorUtils.getRandomColorRGB(
                                new Color(213, 185, 237),
                                new Color(253, 249, 255),
                                new Color(190, 153, 222),
                                new Color(226, 215, 249)
                        ),
                        Math.max(0.2f, level.f_46441_.m_188501_() / 2f),
                        10 + level.f_46441_.m_216339_(3, 10),
                        0.1f,
                        1),
                level,
                posCenter,
                posRes,
                20,
                0.01f
        );
    }

    public static void drawEnigmaBlockSparks(Level level, Vec3 blockPos, int gameTime) {
        if (!level.f_46443_)
            return;

        level.m_7106_(new GlowingParticleData(EnigmaUtils.getEnigmaStartColor(gameTime).getRGB(),
                        Math.max(0.1f, level.f_46441_.m_188501_() / 4),
                        20 + level.f_46441_.m_216339_(3, 30),
                        0.1f,
                        1),
                blockPos.f_82479_ + level.f_46441_.m_188501_(),
                blockPos.f_82480_ + 0.7,
                blockPos.f_82481_ + level.f_46441_.m_188501_(),
                0.0,
                0.016,
                0.0
        );
    }

    public static void drawTrialMobSpawn(Level level, Vec3 center) {
        if (!level.f_46443_)
            return;

        createParticle(level, ParticleTypes.f_123777_, center.f_82479_, center.f_82480_, center.f_82481_, 50, 0, 0, 0, 0.02);
        createParticle(level, ParticleTypes.f_123744_, center.f_82479_, center.f_82480_, center.f_82481_, 50, 0, 0, 0, 0.02);
    }

    public static void drawTrialMobSpawnElement(Level level, Vec3 center, int colorRGB) {
        if (!level.f_46443_)
            return;

        createParticle(level, new GlowingParticleData(new Color(colorRGB), 0.3f, 30, 0.01f), center.f_82479_, center.f_82480_, center.f_82481_, 15, 0, 0, 0, 0.02);
    }

    public static void drawTrialRewardLine(Level level, Vec3 posCenter, Vec3 posRes) {
        if (!level.f_46443_)
            return;

        drawParticleLine(
                new GlowingParticleData(
                        ElementsUtils.getColorByElement(Element.ETHER),
                        0.3f,
                        30,
                        0.025f),
                level,
                posCenter,
                posRes,
                40,
                0.05f
        );
    }

    public static void drawAnchorProtection(Level level, Vec3 center, int tick) {
        if (!level.f_46443_) return;

        Color color = ElementsUtils.getRandomColorByElement(Element.SOURCE);

        int particlePoints = 16;
        double radius = 1.4;

        for (int i = 0; i < particlePoints; i++) {
            // The ring turns 0.08 rad per tick. Tripling the angle in the wave phase puts three
            // crests around the ring, each rising and falling by up to 0.35.
            double angle = tick * 0.08 + (i * Math.PI * 2.0 / particlePoints);
            double phase = angle * 3 - tick * 0.15;
            double waveY = Math.sin(phase) * 0.35;

            double x = center.f_82479_ + Math.cos(angle) * radius;
            double y = center.f_82480_ + waveY;
            double z = center.f_82481_ + Math.sin(angle) * radius;

            // Brillio energetico
            createParticle(level, new GlowingParticleData(color, 0.25f, 20, 0.01f), x, y, z, 1, 0, 0, 0);

            // A white sparkle goes on every other point, 8 of the 16.
            if (i % 2 == 0) {
                createParticle(level, new GlowingParticleData(Color.WHITE, 0.12f, 15, 0f), x, y, z, 1, 0.03, 0.03, 0.03);
            }
        }
    }

    /**
     * Purificatore del Jellyfish
     */
    public static void drawJellyfishCleanse(Level level, Vec3 start, Vec3 center, int seed) {
        if (!level.f_46443_)
            return;

        Color color = ElementsUtils.getRandomColorByElement(Element.SOURCE);

        generateVortexPath(level, color, start, center, 20, seed, 1.0f);
    }

    /**
     * Animates two wavy lines between two block positions, each on its own loop of
     * tickCountModifier ticks, and fires a burst at the center when a loop ends.
     */
    @Data
    public static class EtherStreamEffect {
        /**
         * The first counter starts at 16 and the second at 0, so the two lines begin already out
         * of step.
         */
        private int tickCount1 = 16;
        private int tickCount2 = 0;
        private int seed1 = 0;
        private int seed2 = 0;
        /**
         * A pool of 50 values from 0..99; duplicates are possible, so both lines may share a seed.
         */
        private final List<Integer> randomSeeds;
        private final Random random = new Random();
        private Element element = Element.ETHER;

        public EtherStreamEffect(Element element) {
            this.randomSeeds = new ArrayList<>();
            for (int i = 0; i < 50; i++) {
                this.randomSeeds.add(random.nextInt(100));
            }

            this.seed1 = randomSeeds.get(random.nextInt(randomSeeds.size()));
            this.seed2 = randomSeeds.get(random.nextInt(randomSeeds.size()));
            this.element = element;
        }

        public void tick(Level level, BlockPos posCenter, BlockPos posRes, Runnable whenFinish) {
            // Uses a default period of 30 ticks.
            tick(level, posCenter, posRes, whenFinish, 30);
        }

        public void tick(Level level, BlockPos posCenter, BlockPos posRes, Runnable whenFinish, int tickCountModifier) {
            // A null argument returns before either counter advances, so that call does not count
            // as a tick.
            if (level == null || posCenter == null || posRes == null)
                return;

            // Both endpoints are raised by 0.5 so the lines run above the given positions.
            Vec3 center = posCenter.m_252807_().m_82520_(0, 0.5, 0);
            Vec3 resources = posRes.m_252807_().m_82520_(0, 0.5, 0);

            tickCount1++;
            // Each counter that reaches the period spawns a burst, picks a new seed and runs
            // whenFinish. With two counters, whenFinish can run twice per period.
            if (tickCount1 >= tickCountModifier) {
                tickCount1 = 0;
                spawnBurst(level, center);
                seed1 = randomSeeds.get(random.nextInt(randomSeeds.size()));
                whenFinish.run();
            }

            tickCount2++;
            if (tickCount2 >= tickCountModifier) {
                tickCount2 = 0;
                spawnBurst(level, center);
                seed2 = randomSeeds.get(random.nextInt(randomSeeds.size()));
                whenFinish.run();
            }

            // keep the two lines out of phase
            if (tickCount1 == tickCount2) {
                tickCount1 += (tickCountModifier / 2);
            }

            createWavyLine(level,
                    new GlowingParticleData(
                            ElementsUtils.getRandomColorByElement(element),
                            0.1f,
                            3, 0.002f),
                    center,
                    resources,
                    tickCount1,
                    tickCountModifier - 5,
                    50,
                    0.15f - (seed1 * 0.001),
                    seed1,
                    false);

            createWavyLine(level,
                    new GlowingParticleData(
                            ElementsUtils.getRandomColorByElement(element),
                            0.1f,
                            3, 0.002f),
                    center,
                    resources,
                    tickCount2,
                    tickCountModifier - 5,
                    50,
                    -0.15f + (seed2 * 0.001),
                    seed2,
                    false);
        }

        private void spawnBurst(Level level, Vec3 pos) {
            ParticleUtils.createParticle(level,
                    new GlowingParticleData(ElementsUtils.getRandomColorByElement(element),
                            0.3f,
                            10 + level.f_46441_.m_216339_(5, 10),
                            0.002f),
                    pos.f_82479_,
                    pos.f_82480_,
                    pos.f_82481_,
                    10,
                    0.02,
                    0.02,
                    0.02,
                    0.005f);
        }
    }
}
