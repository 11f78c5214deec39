// Stand-in for Minecraft 1.20.1: net.minecraft.util.Mth (math helpers).
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** sin */
    public static float m_14031_(float v) {
        // This uses the exact Math.sin. The game's Mth reads sine from a lookup table, so its
        // values can differ slightly.
        return (float) Math.sin(v);
    }

    /** cos */
    public static float m_14089_(float v) {
        // This is also exact, where the game uses the same table.
        return (float) Math.cos(v);
    }

    /** sqrt */
    public static float m_14116_(float v) {
        return (float) Math.sqrt(v);
    }

    /** floor(double) */
    public static int m_14107_(double v) {
        int i = (int) v;
        return v < i ? i - 1 : i;
    }

    /** clamp(int) */
    public static int m_14045_(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    /** clamp(float) */
    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    /** clamp(double) */
    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    /** wrapDegrees(float): into [-180, 180) */
    public static float m_14177_(float deg) {
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    /** atan2(y, x) */
    public static double m_14136_(double y, double x) {
        // This is the plain Math.atan2, where the game's Mth uses its own approximation.
        return Math.atan2(y, x);
    }

    /** lerp(float) */
    public static float m_14179_(float t, float a, float b) {
        return a + t * (b - a);
    }

    /** lerp(double) */
    public static double m_14139_(double t, double a, double b) {
        return a + t * (b - a);
    }

    /** rotLerp: interpolates angles in degrees the short way round */
    public static float m_14189_(float t, float a, float b) {
        return a + t * m_14177_(b - a);
    }

    /** square(int) */
    public static int m_144944_(int v) {
        return v * v;
    }

    /** nextInt(random, min, max): min..max inclusive */
    public static int m_216271_(RandomSource random, int min, int max) {
        return min >= max ? min : random.m_188503_(max - min + 1) + min;
    }
}
