// Stand-in for Minecraft 1.20.1: net.minecraft.util.RandomSource (random numbers, backed by java.util.Random).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create(): a source with a random seed */
    static RandomSource m_216327_() {
        // This is backed by java.util.Random, which copes with use from several threads. The
        // game's create() gives a LegacyRandomSource instead, which throws when two threads draw
        // from it at once.
        return new Simple(new Random());
    }

    /** create(seed) */
    static RandomSource m_216335_(long seed) {
        return new Simple(new Random(seed));
    }

    /** setSeed */
    void m_188584_(long seed);

    /** nextInt() */
    int m_188502_();

    /** nextInt(bound): 0 inclusive .. bound exclusive */
    int m_188503_(int bound);

    /** nextLong */
    long m_188505_();

    /** nextBoolean */
    boolean m_188499_();

    /** nextFloat: 0..1 */
    float m_188501_();

    /** nextDouble: 0..1 */
    double m_188500_();

    /** nextGaussian */
    double m_188583_();

    /** nextIntBetweenInclusive(min, max) */
    default int m_216339_(int min, int max) {
        return min + m_188503_(max - min + 1);
    }

    /** The plain source behind {@link #m_216327_()} and {@link #m_216335_(long)}. */
    final class Simple implements RandomSource {
        private final Random random;

        Simple(Random random) {
            this.random = random;
        }

        @Override
        public void m_188584_(long seed) {
            random.setSeed(seed);
        }

        @Override
        public int m_188502_() {
            return random.nextInt();
        }

        @Override
        public int m_188503_(int bound) {
            if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
            return random.nextInt(bound);
        }

        @Override
        public long m_188505_() {
            return random.nextLong();
        }

        @Override
        public boolean m_188499_() {
            return random.nextBoolean();
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }

        @Override
        public double m_188583_() {
            return random.nextGaussian();
        }
    }
}
