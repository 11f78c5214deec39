/*
 * Renders the beam emitter tile as its animated geometry with a base texture and, while the tile
 * holds ether, a second pass of the same model with a glow texture. The tile's controller is
 * advanced by the partial tick and its changes are applied to a GeometryData built from the stored
 * geometry before either pass, and all drawing is done between the first and last pose stack
 * calls.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.tiles.BeamEmitterTile;
import it.callefen.etheria.utils.RenderUtils;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class BeamEmitterRenderer implements BlockEntityRenderer<BeamEmitterTile> {
    /**
     * The context is accepted but not kept; render needs nothing from it.
     */
    public BeamEmitterRenderer(final BlockEntityRendererProvider.Context context) {

    }

    public static final RenderStateShard.ShaderStateShard SHADER_STATE = new RenderStateShard.ShaderStateShard(GameRenderer::m_234223_);
    public static final RenderStateShard.WriteMaskStateShard WRITE_MASK = new RenderStateShard.WriteMaskStateShard(true, true);
    /**
     * Built once per class; each texture maps to a "glowing_layer" quad render type combining the
     * shared shader state, its texture, RenderUtils.ADDITIVE_TRANSPARENCY and WRITE_MASK.
     */
    public static final Function<ResourceLocation, RenderType>  RENDER_TYPE_FUNCTION = Util.m_143827_((texture) -> {
        RenderStateShard.TextureStateShard textureState = new RenderStateShard.TextureStateShard(texture, false, false);
        return RenderType.m_173215_("glowing_layer", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(SHADER_STATE)
                        .m_173290_(textureState)
                        .m_110685_(RenderUtils.ADDITIVE_TRANSPARENCY)
                        .m_110687_(WRITE_MASK)
                        .m_110691_(false));

    });
    final ResourceLocation texture = new ResourceLocation("etheria", "textures/block/beam_emitter.png");
    /**
     * Used only by the glow pass, which is drawn only when the tile has ether.
     */
    final ResourceLocation texture_glow = new ResourceLocation("etheria", "textures/block/beam_emitter_glow.png");


    @Override
    public void m_6922_(BeamEmitterTile tile, float partial, PoseStack poseStack, MultiBufferSource buf, int lighting, int overlay) {
        poseStack.m_85836_();

        // The 0.5 offsets on the first and third arguments match those in the item renderers.
        poseStack.m_85837_(0.5, 0.0, 0.5);

        // A new GeometryData is constructed from the stored geometry on every frame, and the
        // animation changes are applied to that instance.
        GeometryData model = new GeometryData(GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/beam_emitter")));
        AnimationController controller = tile.getController();
        // Unlike the altar, this renderer never requests an animation itself, so any motion comes
        // from whatever the tile has started on its controller.
        GeometryChanges changes = controller.apply(partial);
        model.applyAnimChanges(changes);


        model.renderModel(poseStack, buf.m_6299_(RenderType.m_110452_(texture)), lighting, overlay);

        // An ether value of zero or less skips the glow, so an empty emitter shows only the base
        // pass.
        if (tile.getEther() > 0) {
            RenderType glowRenderType = RENDER_TYPE_FUNCTION.apply(texture_glow);
            // Reuses the animated model so the glow matches the base pass exactly; the light value
            // is the fixed 0xf00000 rather than the tile's lighting.
            model.renderModel(poseStack, buf.m_6299_(glowRenderType), 0xf00000, overlay);
        }

        poseStack.m_85849_();
    }
}
