/*
 * Changes the clear color and the fog in the ethera_lands level. The clear-color redirect swaps
 * vanilla's color for a height-based blend from violet to near-black. The fog hook tightens fog
 * distance from the deepest immersion among ParticleUtils' active fog zones, using the same curve
 * as GameRendererMixin, so the fog ends at 95% of the far plane that mixin sets.
 */
package it.callefen.etheria.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import it.callefen.etheria.utils.ParticleUtils;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * FogRendererMixin:
 * Handles global dimension visibility and smooth zone transitions.
 */
@Mixin(FogRenderer.class)
public class FogRendererMixin {

	/**
	 * Blends the background clear color from violet to near-black with the camera height in the dimension.
	 */
	@Redirect(
			method = "setupColor",
			at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/RenderSystem;clearColor(FFFF)V", remap = false)
	)
	private static void etheria$fixClearColor(float r, float g, float b, float a) {
		ClientLevel world = Minecraft.m_91087_().f_91073_;
		if (world != null && world.m_46472_().m_135782_().m_135815_().equals("ethera_lands")) {
			Vec3 pos = Minecraft.m_91087_().f_91075_.m_20182_();
			// t is (pos.f_82480_ - 24) / 4 with bounds 0 and 1, so the blend spans heights 24 to
			// 28; height 26 gives 0.5 and a red of (95 + 8) / 2 / 255, about 0.2.
			float t = Mth.m_14036_((float)(pos.f_82480_ - 24.0d) / 4.0f, 0.0f, 1.0f);
			
			// Deep violet below, near-black above
			float r1 = 95.0f / 255.0f;
			float g1 = 24.0f / 255.0f;
			float b1 = 117.0f / 255.0f;
			
			float r2 = 8.0f / 255.0f;
			float g2 = 12.0f / 255.0f;
			float b2 = 20.0f / 255.0f;
			
			float finalR = Mth.m_14179_(t, r1, r2);
			float finalG = Mth.m_14179_(t, g1, g2);
			float finalB = Mth.m_14179_(t, b1, b2);
			
			RenderSystem.clearColor(finalR, finalG, finalB, 1.0f);
		} else {
			// A redirect replaces the call, so other levels must pass the original arguments
			// through or their clear color would never be set.
			RenderSystem.clearColor(r, g, b, a);
		}
	}

	/**
	 * Pulls the fog closer while the camera is inside a fog zone.
	 */
	@Inject(method = "setupFog", at = @At("RETURN"))
	private static void onSetupFog(Camera camera, FogRenderer.FogMode fogMode, float farPlaneDistance, boolean thickFog, float partialTick, CallbackInfo ci) {
		// Running at RETURN lets these values overwrite the fog start and end that vanilla just
		// set.
		Minecraft mc = Minecraft.m_91087_();

		if (mc.f_91073_ == null || !mc.f_91073_.m_46472_().m_135782_().m_135815_().equals("ethera_lands")) return;

		Vec3 camPos = camera.m_90583_();
		float maxImmersion = 0.0f;

		for (ParticleUtils.FogZoneManager.FogZone zone : ParticleUtils.FogZoneManager.getActiveZones()) {
			float immersion = zone.getImmersion(camPos);
			if (immersion > maxImmersion) {
				maxImmersion = immersion;
			}
		}

		if (maxImmersion > 0) {
			float distance = mc.f_91066_.m_193772_() * 16;
			
			float t = maxImmersion;
			// With immersion t the far distance is 48 + (distance - 48) * (1 - t)^3; for distance
			// 192 and t 0.5 that is 48 + 144 * 0.125 = 66, giving fog start 6.6 and end 62.7.
			float smoothT = (float) Math.pow(1.0f - t, 3);
			
			// Interpolate between 48 and current distance
			float targetFar = 48.0f + (distance - 48.0f) * smoothT;

			
			com.mojang.blaze3d.systems.RenderSystem.setShaderFogStart(targetFar * 0.1f);
			com.mojang.blaze3d.systems.RenderSystem.setShaderFogEnd(targetFar * 0.95f);
		}
	}
}
