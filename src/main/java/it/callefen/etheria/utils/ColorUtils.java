package it.callefen.etheria.utils;

import java.awt.Color;

/**
 * Colour helpers. Packed colours are 0xAARRGGBB ints; float channels run from 0 to 1.
 */
public class ColorUtils {

    /** One of the given colours, picked at random. */
    public static Color getRandomColor(Color... colors) {
        return colors[RandomUtils.random().nextInt(colors.length)];
    }

    /** One of the given colours, picked at random, as a packed ARGB int (as Color.getRGB). */
    public static int getRandomColorRGB(Color... colors) {
        return getRandomColor(colors).getRGB();
    }

    /**
     * Blends every channel, alpha included, from {@code from} (t = 0) to {@code to} (t = 1); t is
     * clamped to that range.
     */
    public static int interpolateColor(int from, int to, float t) {
        float f = Math.max(0.0f, Math.min(1.0f, t));
        int a = lerpChannel(from >>> 24, to >>> 24, f);
        int r = lerpChannel((from >> 16) & 0xFF, (to >> 16) & 0xFF, f);
        int g = lerpChannel((from >> 8) & 0xFF, (to >> 8) & 0xFF, f);
        int b = lerpChannel(from & 0xFF, to & 0xFF, f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Packs alpha, red, green and blue (each 0 to 1, clamped) into an ARGB int. */
    public static int toARGB(float alpha, float red, float green, float blue) {
        return (channel(alpha) << 24) | (channel(red) << 16) | (channel(green) << 8) | channel(blue);
    }

    /** Moves each colour channel {@code amount} of the way toward white (0 unchanged, 1 white); alpha is kept. */
    public static Color lightenColor(Color color, float amount) {
        float f = Math.max(0.0f, Math.min(1.0f, amount));
        return new Color(
                lerpChannel(color.getRed(), 255, f),
                lerpChannel(color.getGreen(), 255, f),
                lerpChannel(color.getBlue(), 255, f),
                color.getAlpha());
    }

    private static int lerpChannel(int from, int to, float t) {
        return (int) (from + (to - from) * t);
    }

    private static int channel(float value) {
        return Math.round(Math.max(0.0f, Math.min(1.0f, value)) * 255.0f);
    }
}
