// Stand-in for Minecraft 1.20.1 (Forge 47.x patches): net.minecraft.client.renderer.DimensionSpecialEffects (sky settings in fields; the Forge render hooks return false = vanilla handling).
package net.minecraft.client.renderer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public abstract class DimensionSpecialEffects {
    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap,
            boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    /** getBrightnessDependentFogColor(fogColor, brightness). */
    public abstract Vec3 m_5927_(Vec3 fogColor, float brightness);

    /** isFoggyAt(x, z). */
    public abstract boolean m_5781_(int x, int z);

    /** Forge: true when the effects drew the sky themselves. */
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, Camera camera,
            Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        return false;
    }

    /** Forge: true when the effects drew snow and rain themselves. */
    public boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick, LightTexture lightTexture,
            double camX, double camY, double camZ) {
        return false;
    }

    /** Forge: lets the effects change a lightmap pixel's colour. */
    public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyDarken, float blockLightRedFlicker,
            float skyLight, int pixelX, int pixelY, Vector3f colors) {
    }

    public enum SkyType {
        NONE,
        NORMAL,
        END
    }
}
