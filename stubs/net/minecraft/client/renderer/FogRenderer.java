// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.FogRenderer (fog colour in fields; setupColor/setupFog only set RenderSystem's plain fog state).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * The mixin FogRendererMixin redirects the RenderSystem.clearColor call in setupColor and injects at
 * the return of setupFog; both methods keep the names and parameters the mixin names.
 */
public class FogRenderer {
    /** The fog colour setupColor clears to. */
    public static float fogRed;
    public static float fogGreen;
    public static float fogBlue;

    /** setupColor(camera, partialTick, level, renderDistance, bossColorModifier): clears to the fog colour. */
    public static void setupColor(Camera camera, float partialTick, ClientLevel level, int renderDistance,
            float bossColorModifier) {
        RenderSystem.clearColor(fogRed, fogGreen, fogBlue, 0.0F);
    }

    /** setupFog(camera, mode, farPlaneDistance, thickFog, partialTick). */
    public static void setupFog(Camera camera, FogMode fogMode, float farPlaneDistance, boolean thickFog,
            float partialTick) {
        float start;
        float end;
        if (thickFog) {
            start = farPlaneDistance * 0.05F;
            end = Math.min(farPlaneDistance, 192.0F) * 0.5F;
        } else if (fogMode == FogMode.FOG_SKY) {
            start = 0.0F;
            end = farPlaneDistance;
        } else {
            start = farPlaneDistance - Math.max(4.0F, Math.min(64.0F, farPlaneDistance / 10.0F));
            end = farPlaneDistance;
        }
        RenderSystem.setShaderFogStart(start);
        RenderSystem.setShaderFogEnd(end);
    }

    public enum FogMode {
        FOG_SKY,
        FOG_TERRAIN
    }
}
