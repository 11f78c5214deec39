// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.entity.LivingEntityRenderer (a renderer with a model; draws nothing).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected M model;

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.f_114477_ = shadowRadius;
    }

    /** getOverlayCoords(entity, whiteOverlayProgress): the red hurt tint while hurt or dying. */
    public static int m_115338_(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.m_118093_(OverlayTexture.m_118088_(whiteOverlayProgress),
                OverlayTexture.m_118096_(entity.f_20916_ > 0 || entity.f_20919_ > 0));
    }
}
