/*
 * Entity renderer that draws nothing of its own beyond EntityRenderer and answers every texture
 * query from m_5478_ with the fixed TextureAtlas.f_118260_ location.
 */
package it.callefen.etheria.client.renderer.entities;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.NotNull;

public class NullableRender<T extends Entity> extends EntityRenderer<T> {

    public NullableRender(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * The entity argument is ignored, so every instance of T gets the same location.
     */
    @Override
    public @NotNull ResourceLocation m_5478_(@NotNull T entity) {
        return TextureAtlas.f_118260_;
    }
}
