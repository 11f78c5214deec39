// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.dimension.DimensionType (height range, fixed time and sky settings of a dimension).
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;
import net.minecraft.resources.ResourceLocation;

public class DimensionType {
    /** The overworld's settings (default for levels made without a type). */
    public static final DimensionType OVERWORLD_DEFAULT = new DimensionType(OptionalLong.empty(), true, false, false, true, 1.0, -64, 384, 384,
            new ResourceLocation("minecraft", "overworld"), 0.0F);
    /** The nether's settings. */
    public static final DimensionType NETHER_DEFAULT = new DimensionType(OptionalLong.of(18000L), false, true, true, false, 8.0, 0, 256, 128,
            new ResourceLocation("minecraft", "the_nether"), 0.1F);
    /** The end's settings. */
    public static final DimensionType END_DEFAULT = new DimensionType(OptionalLong.of(6000L), false, false, false, false, 1.0, 0, 256, 256,
            new ResourceLocation("minecraft", "the_end"), 0.0F);

    private final OptionalLong fixedTime;
    private final boolean hasSkyLight;
    private final boolean hasCeiling;
    private final boolean ultraWarm;
    private final boolean natural;
    private final double coordinateScale;
    private final int minY;
    private final int height;
    /**
     * logicalHeight is stored but has no accessor here, unlike Minecraft's DimensionType, which
     * also carries bed, respawn-anchor, infiniburn and monster-spawn settings that this stub
     * lacks.
     */
    private final int logicalHeight;
    private final ResourceLocation effectsLocation;
    private final float ambientLight;

    public DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, boolean natural, double coordinateScale,
                         int minY, int height, int logicalHeight, ResourceLocation effectsLocation, float ambientLight) {
        this.fixedTime = fixedTime;
        this.hasSkyLight = hasSkyLight;
        this.hasCeiling = hasCeiling;
        this.ultraWarm = ultraWarm;
        this.natural = natural;
        this.coordinateScale = coordinateScale;
        this.minY = minY;
        this.height = height;
        this.logicalHeight = logicalHeight;
        this.effectsLocation = effectsLocation;
        this.ambientLight = ambientLight;
    }

    /** hasFixedTime */
    public boolean m_63967_() {
        return fixedTime.isPresent();
    }

    /** fixedTime */
    public OptionalLong f_63854_() {
        return fixedTime;
    }

    /** hasSkyLight */
    public boolean f_63856_() {
        return hasSkyLight;
    }

    /** hasCeiling */
    public boolean f_63857_() {
        return hasCeiling;
    }

    /** ultraWarm */
    public boolean f_63858_() {
        return ultraWarm;
    }

    /** natural */
    public boolean f_63859_() {
        return natural;
    }

    /** coordinateScale */
    public double f_63860_() {
        return coordinateScale;
    }

    /** minY */
    public int f_156647_() {
        return minY;
    }

    /** height */
    public int f_156648_() {
        return height;
    }

    /** effectsLocation */
    public ResourceLocation f_63837_() {
        return effectsLocation;
    }

    /** ambientLight */
    public float f_63838_() {
        return ambientLight;
    }

    /** timeOfDay(dayTime): 0..1, 0 at noon */
    public float m_63904_(long dayTime) {
        double d = frac(fixedTime.orElse(dayTime) / 24000.0 - 0.25);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }

    private static double frac(double v) {
        return v - Math.floor(v);
    }
}
