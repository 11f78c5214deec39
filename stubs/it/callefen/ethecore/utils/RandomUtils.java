// Replacement for the ethecore core library: it.callefen.ethecore.utils.RandomUtils (one shared random source).
package it.callefen.ethecore.utils;

import java.util.Random;

public final class RandomUtils {

    private static final Random RANDOM = new Random();

    private RandomUtils() {
    }

    /** The shared, unseeded random source. */
    public static Random random() {
        return RANDOM;
    }
}
