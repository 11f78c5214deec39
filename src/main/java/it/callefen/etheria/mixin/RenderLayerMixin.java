/*
 * Draws an entity's colored cutout model a second time with a tint when the entity's capability
 * marks it frozen. The hook runs at the tail of RenderLayer.renderColoredCutoutModel, after the
 * normal pass. It draws the same model again with the same pose stack, texture and light, so the
 * tint lands over the first pass.
 */
package it.callefen.etheria.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.callefen.etheria.capability.EntityCapability;
import it.callefen.etheria.registry.CapabilityRegistry;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * RenderLayerMixin:
 * После отрисовки окрашенного слоя модели сущности дорисовываем её ещё раз синим цветом,
 * если сущность заморожена.
 */
@Mixin(RenderLayer.class)
public class RenderLayerMixin {

	@Inject(method = "renderColoredCutoutModel", at = @At("TAIL"))
	private static <T extends LivingEntity> void renderColoredCutoutModel(EntityModel<T> model, ResourceLocation texture, PoseStack matrixStack, MultiBufferSource vertexConsumerProvider, int light, T entity, float red, float green, float blue, CallbackInfo ci){
		// Entities without the capability skip the extra pass, since ifPresent then runs nothing.
		entity.getCapability(CapabilityRegistry.ENTITY).ifPresent(capability -> {
			EntityCapability data = (EntityCapability)capability;
			if(data.isFrozen()) {
				VertexConsumer consumer = vertexConsumerProvider.m_6299_(RenderType.m_110488_(texture));
				int i = LivingEntityRenderer.m_115338_(entity, 0.0F);
				// The overlay value comes from m_115338_ with 0 as its second argument, and the
				// constants 0, 0.3, 1, 1 give the blue tint.
				model.m_7695_(matrixStack, consumer, light, i, 0.0f, 0.3f, 1.0f, 1.0f);
			}
		});
	}
}
