/*
 * Draws the elemental obelisk as a stack of hydro-coloured cross beams plus an animated model in
 * two passes. The beams appear only while the tile's beamScale is above 0.05, and beamScale scales
 * two of their arguments. The model is posed by the tile's controller and drawn with its base
 * texture under the world lighting. It is then drawn again with the hydro glow texture under a
 * light value blended toward 240 by the tile's glowAlpha.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.tiles.ElementalObeliskTile;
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
public class ElementalObeliskRenderer implements BlockEntityRenderer<ElementalObeliskTile> {
    public ElementalObeliskRenderer(BlockEntityRendererProvider.Context context) {}

    public static final RenderStateShard.ShaderStateShard SHADER_STATE = new RenderStateShard.ShaderStateShard(GameRenderer::m_234223_);
    public static final RenderStateShard.WriteMaskStateShard WRITE_MASK = new RenderStateShard.WriteMaskStateShard(true, true);

    /**
     * The render type built here has a single texture shard, taken from the argument.
     */
    public static Function<ResourceLocation, RenderType> RENDER_TYPE_FUNCTION = Util.m_143827_((texture) -> {
        RenderStateShard.TextureStateShard textureState = new RenderStateShard.TextureStateShard(texture, false, false);

        return RenderType.m_173215_(
                "glowing_layer",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                false,
                true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(SHADER_STATE)
                        .m_173290_(textureState)
                        .m_110685_(RenderUtils.ADDITIVE_TRANSPARENCY)
                        .m_110687_(WRITE_MASK)
                        .m_110691_(false)
        );
    });

    final ResourceLocation texture = new ResourceLocation("etheria", "textures/block/elemental_obelisk.png");
    /**
     * Used only for the second model pass. The base pass builds its own ResourceLocation with the
     * same path as the texture field.
     */
    final ResourceLocation glowTexture = new ResourceLocation("etheria", "textures/block/elemental_obelisk_hydro.png");

    /**
     * The beams are drawn under the caller's pose, before the model's pose push.
     */
    @Override
    public void m_6922_(ElementalObeliskTile tile, float partialTicks, PoseStack poseStack, MultiBufferSource buf, int lighting, int overlay) {
        // --- 1. RENDERING DEL RAGGIO ESTERNO ---
        if (tile.beamScale > 0.05F) {
            float bScale = tile.beamScale;

            // Esterno
            EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buf, 3.0F, 0.6F * bScale, ElementsUtils.getColorByElement(Element.HYDRO), 0.3F * bScale, 0, true);

            // Interno - Un nucleo brillante ma un po' più sottile dell'esterno
            EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buf, 3.0F, 1.1F * bScale, ElementsUtils.getEndColorByElement(Element.HYDRO), 0.05F * bScale, 0, true);

            // This third layer is wider and brighter than the inner core, but still fainter than
            // the outer layer's 0.3. At bScale 1 its arguments are 1.5 and 0.1.
            EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buf, 3.0F, 1.5F * bScale, ElementsUtils.getEndColorByElement(Element.HYDRO), 0.1F * bScale, 0, true);
        }

        // --- 2. RENDERING DEL MODELLO 3D ---
        poseStack.m_85836_();

        poseStack.m_85837_(0.5, 0.0, 0.5);

        // There is no null check here, so the geometry must be registered before this block
        // renders.
        GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/elemental_obelisk"));

        AnimationController controller = tile.getController();
        GeometryChanges changes = controller.apply(partialTicks);
        model.applyAnimChanges(changes);

        model.renderModel(
                poseStack,
                buf.m_6299_(RenderType.m_110452_(new ResourceLocation("etheria", "textures/block/elemental_obelisk.png"))),
                lighting,
                overlay
        );

        // The packed light holds block light in the low 16 bits and sky light in the high 16 bits,
        // and the two are unpacked separately so each can be blended toward 240 on its own.
        int currentBlockLight = lighting & 0xFFFF;
        int currentSkyLight = (lighting >> 16) & 0xFFFF;

        // Each part moves toward 240 in proportion to glowAlpha. For example, a block light of 48
        // with glowAlpha 0.5 gives 48 + 192 * 0.5 = 144. At glowAlpha 0 the original value is
        // kept, and at 1 both parts reach 240.
        int targetBlockLight = (int) (currentBlockLight + (240 - currentBlockLight) * tile.glowAlpha);
        int targetSkyLight = (int) (currentSkyLight + (240 - currentSkyLight) * tile.glowAlpha);
        int mixedLighting = targetBlockLight | (targetSkyLight << 16);

        // The glow pass uses the ordinary texture render type with the blended light, not the
        // additive factory above.
        model.renderModel(
                poseStack,
                buf.m_6299_(RenderType.m_110452_(glowTexture)),
                mixedLighting,
                overlay
        );

        poseStack.m_85849_();
    }
}
