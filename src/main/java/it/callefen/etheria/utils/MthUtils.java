/*
 * Maps a random float r to -1 + 2r, so r = 0.25 gives -0.5.
 */
package it.callefen.etheria.utils;

import net.minecraft.util.RandomSource;

public class MthUtils {

    public static float randomFloat(RandomSource random) {
        return -1.0F + 2.0F * random.m_188501_();
    }
}
