/*
 * Shrinks the view's far plane in ethera_lands while the camera is inside a fog zone. On return
 * from getProjectionMatrix it takes the deepest immersion among ParticleUtils' active zones. If
 * that is positive, it replaces the result with a new perspective matrix whose far plane follows
 * FogRendererMixin's fog curve.
 */
package it.callefen.etheria.mixin;

import it.callefen.etheria.utils.ParticleUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * GameRendererMixin:
 * Modifies the projection matrix directly to shrink the far plane inside fog zones.
 */
@Mixin(GameRenderer.class)
public class GameRendererMixin {
	@Inject(
			method = "getProjectionMatrix",
			at = @At("RETURN"),
			cancellable = true
	)
	private void onGetProjectionMatrix(double fovModifier, CallbackInfoReturnable<Matrix4f> cir) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null || mc.f_91074_ == null) return;
		if (!mc.f_91073_.m_46472_().m_135782_().m_135815_().equals("ethera_lands")) return;

		Vec3 camPos = mc.f_91063_.m_109153_().m_90583_();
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
			// Cubic falloff: (1 - t)^3
			float smooth = (float) Math.pow(1.0f - t, 3);
			// At t = 1 farPlane is 48, and as t nears 0 it nears distance.
			float farPlane = 48.0f + (distance - 48.0f) * smooth;

			// The new matrix replaces the one vanilla built: fovModifier is read as degrees and
			// converted to radians, the aspect is the ratio of the two m_91268_ sizes, and the
			// near plane is 0.05.
			Matrix4f newMatrix = new Matrix4f();
			newMatrix.setPerspective(
					(float) (fovModifier * (Math.PI / 180.0d)),
					(float) mc.m_91268_().m_85441_() / (float) mc.m_91268_().m_85442_(),
					0.05F,
					farPlane
			);
			cir.setReturnValue(newMatrix);
		}
	}
}
