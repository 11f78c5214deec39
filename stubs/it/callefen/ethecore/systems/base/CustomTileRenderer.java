// Replacement for the ethecore core library: it.callefen.ethecore.systems.base.CustomTileRenderer (block entity renderer for an animated geometry; draws nothing).
package it.callefen.ethecore.systems.base;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.ethecore.systems.animations.components.Animation;
import it.callefen.ethecore.systems.animations.components.AnimationSet;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Renders an animated block entity from a location such as "etheria:ether_collector": the geometry
 * {@code etheria:geometry/ether_collector.geo.json}, the texture
 * {@code etheria:textures/block/ether_collector.png} and the animations
 * {@code etheria:animations/ether_collector}. The default render poses the geometry with the
 * tile's controller and renders it (which draws nothing); subclasses override the locations or
 * the render.
 */
public class CustomTileRenderer<T extends BlockEntity & IAnimatedTile> implements BlockEntityRenderer<T> {

    private final ResourceLocation location;

    public CustomTileRenderer(String location) {
        this.location = new ResourceLocation(location);
    }

    /** The location given to the constructor. */
    public ResourceLocation getLocation() {
        return location;
    }

    public ResourceLocation getModelLocation(T tile) {
        return new ResourceLocation(location.m_135827_(), "geometry/" + location.m_135815_() + ".geo.json");
    }

    public ResourceLocation getTextureLocation(T tile) {
        return new ResourceLocation(location.m_135827_(), "textures/block/" + location.m_135815_() + ".png");
    }

    /** The animation set for the tile (empty when none is loaded). */
    public AnimationSet getAnimationSet(T tile) {
        return AnimationStorage.getAnimations(location.m_135827_(), location.m_135815_());
    }

    /** The tile's animations by full key. */
    public Map<String, Animation> getAnimations(T tile) {
        return getAnimationSet(tile).getAnimations();
    }

    @Override
    public void m_6922_(T tile, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        GeometryData model = GeometryStorage.getGeometry(getModelLocation(tile));
        if (model == null) return;
        GeometryChanges changes = tile.getController().apply(partialTicks);
        model.applyAnimChanges(changes);
        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 0.0, 0.5);
        model.renderModel(poseStack, buffer.m_6299_(RenderType.m_110452_(getTextureLocation(tile))), combinedLight, combinedOverlay);
        poseStack.m_85849_();
    }
}
