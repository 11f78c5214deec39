/*
 * Renders the altar of adaptation tile in three steps: three static cross beams drawn with
 * EtherDistributorRenderer's helper, the animated altar model with its base texture, and the same
 * model again with a glow texture through a custom render type. The tile supplies the controller;
 * each frame it is advanced by the partial tick, the looping idle animation is requested, and the
 * changes are applied before both model passes. The glow render type is built by a static function
 * combining a shader state, texture state, RenderUtils.ADDITIVE_TRANSPARENCY and a write mask.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.components.AnimationSet;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.tiles.AltarOfAdaptationTile;
import it.callefen.etheria.utils.RenderUtils;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class AltarOfAdaptationRenderer implements BlockEntityRenderer<AltarOfAdaptationTile> {
    /**
     * Obtained from the provider context in the constructor; render itself does not read it.
     */
    private final EntityRenderDispatcher entityRenderer;

    public AltarOfAdaptationRenderer(BlockEntityRendererProvider.Context context) {
        this.entityRenderer = context.m_234446_();
    }

    /**
     * Shared by every render type RENDER_TYPE_FUNCTION builds.
     */
    public static final RenderStateShard.ShaderStateShard SHADER_STATE = new RenderStateShard.ShaderStateShard(GameRenderer::m_234223_);
    /**
     * Both flags are passed as true when the mask is created.
     */
    public static final RenderStateShard.WriteMaskStateShard WRITE_MASK = new RenderStateShard.WriteMaskStateShard(true, true);

    /**
     * Static and built once per class; each texture passed in gets a composite state holding its
     * own texture shard.
     */
    public static Function<ResourceLocation, RenderType> RENDER_TYPE_FUNCTION = Util.m_143827_((texture) -> {
        RenderStateShard.TextureStateShard textureState = new RenderStateShard.TextureStateShard(texture, false, false);
        // Every type built here carries the name "glowing_layer", uses quads and a buffer size of
        // 256.
        return RenderType.m_173215_("glowing_layer", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(SHADER_STATE)
                        .m_173290_(textureState)
                        .m_110685_(RenderUtils.ADDITIVE_TRANSPARENCY)
                        .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                        .m_110687_(WRITE_MASK)
                        .m_110691_(false));
    });


    /**
     * Base texture for the first model pass; the glow pass uses the "_hydro" texture instead.
     */
    final ResourceLocation texture = new ResourceLocation("etheria", "textures/block/altar_of_adaptation.png");


    @Override
    public void m_6922_(AltarOfAdaptationTile tile, float partialTicks, PoseStack poseStack, MultiBufferSource buf, int lighting, int overlay) {
        // Drawn before the translation below, so the beams use the tile's untranslated origin; the
        // three calls differ in the fourth argument (0.6, 1.1, 1.5), the colour, and the sixth
        // argument (0.6, 0.1, 0.2).
        EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buf, 3, .6f, ElementsUtils.getColorByElement(Element.HYDRO), 0.6f, 0.0f, true);
        EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buf, 3, 1.1f, ElementsUtils.getEndColorByElement(Element.SOURCE), 0.1f, 0, true);
        EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buf, 3, 1.5f, ElementsUtils.getEndColorByElement(Element.SOURCE), 0.2f, 0, true);

        poseStack.m_85837_(0.5, 0, 0.5);

        // The geometry is fetched by location on every frame.
        GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/altar_of_adaptation"));

        AnimationController controller = tile.getController();
        // Changes are sampled before the idle request below, so each frame shows the controller's
        // state from earlier calls.
        GeometryChanges changes = controller.apply(partialTicks);

        // Looked up with the single-argument form, unlike the item renderers, which pass the
        // "etheria" namespace and a name.
        AnimationSet animations = AnimationStorage.getAnimations("altar_of_adaptation");
        controller.startAnimation("idle", animations.get("animation.model.idle"), LoopMode.LOOP);

        model.applyAnimChanges(changes);

        // First pass: opaque model with the block's texture and the lighting passed in by the
        // caller.
        model.renderModel(poseStack, buf.m_6299_(RenderType.m_110452_(texture)), lighting, overlay);

        //glow
        RenderType glowRenderType = RENDER_TYPE_FUNCTION.apply(new ResourceLocation("etheria", "textures/block/altar_of_adaptation_hydro.png"));
        // Second pass reuses the already animated model, so the glow lines up with the base pass;
        // the light argument is the fixed 0xf00000 rather than the tile's lighting.
        model.renderModel(poseStack, buf.m_6299_(glowRenderType), 0xf00000, overlay);
    }
}
