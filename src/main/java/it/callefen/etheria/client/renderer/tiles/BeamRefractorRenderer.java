/*
 * Draws the beam refractor block entity from an animated geometry model, and adds a second glowing
 * pass while the tile holds ether. Each frame, the tile's ether amount chooses a looping clip from
 * the trial animation file. The tile's own controller turns that clip into geometry changes for
 * the current partial tick. The model is then drawn with the base block texture. When ether is
 * above zero, the same posed model is drawn again with the glow texture through the custom render
 * type built below.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.components.Animation;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.tiles.BeamRefractorTile;
import it.callefen.etheria.utils.RenderUtils;

import java.util.Map;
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
public class BeamRefractorRenderer implements BlockEntityRenderer<BeamRefractorTile> {
    public BeamRefractorRenderer(BlockEntityRendererProvider.Context context) {}

    /**
     * Shader and write-mask shards are kept in static fields so every render type the factory
     * lambda builds shares the same instances.
     */
    public static final RenderStateShard.ShaderStateShard SHADER_STATE = new RenderStateShard.ShaderStateShard(GameRenderer::m_234223_);
    public static final RenderStateShard.WriteMaskStateShard WRITE_MASK = new RenderStateShard.WriteMaskStateShard(true, true);

    /**
     * For a given texture, the lambda builds a quad-mode "glowing_layer" render type that combines
     * the shared shader, that texture, additive transparency from RenderUtils and the shared write
     * mask. Textures that differ give render types that differ only in their texture shards.
     */
    public static final Function<ResourceLocation, RenderType> RENDER_TYPE_FUNCTION = Util.m_143827_((texture) -> {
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
                        .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                        .m_110687_(WRITE_MASK)
                        .m_110691_(false)
        );
    });

    /**
     * Everything between the opening m_85836_ call and the closing m_85849_ call runs on the
     * pushed pose, and the method has no early return, so the two calls always pair up.
     */
    @Override
    public void m_6922_(BeamRefractorTile tile, float partial,
                       PoseStack poseStack, MultiBufferSource buf, int lighting, int overlay) {
        poseStack.m_85836_();

        poseStack.m_85837_(0.5, 0.0, 0.5);

        // Every call builds a new GeometryData from the stored beam_refractor geometry, and the
        // animation changes below are applied to that instance.
        GeometryData model = new GeometryData(GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/beam_refractor")));
        AnimationController controller = tile.getController();

        Map<String, Animation> anim = AnimationStorage.getAnimations(new ResourceLocation("etheria", "animations/trial.animation.json"));

        // If the trial animation file is not loaded, no clip is started, but the controller is
        // still applied and the model is still drawn.
        if (anim != null) {
            // Ether above zero selects "animation.trial.active", and zero or less selects
            // "animation.trial.waiting_player". For example, ether 5 picks active and ether 0
            // picks waiting_player. Both clips start under the same controller name, "inactive".
            String animKey = tile.getEther() > 0
                    ? "animation.trial.active"
                    : "animation.trial.waiting_player";

            controller.startAnimation("inactive", anim.get(animKey), LoopMode.LOOP);
        }

        GeometryChanges changes = controller.apply(partial);
        model.applyAnimChanges(changes);

        model.renderModel(
                poseStack,
                buf.m_6299_(RenderType.m_110452_(new ResourceLocation("etheria", "textures/block/beam_refractor.png"))),
                lighting,
                overlay
        );

        // This is the same ether test that picks the active clip, so the glow layer appears
        // exactly when the active animation is chosen.
        if (tile.getEther() > 0) {
            RenderType glowRenderType = RENDER_TYPE_FUNCTION.apply(new ResourceLocation("etheria", "textures/block/beam_emitter_glow.png"));

            // 15728640 equals 240 shifted left by 16. Under the low/high 16-bit split that
            // ElementalObeliskRenderer unpacks, that is a sky part of 240 and a block part of 0.
            // Because it is a constant in place of the world lighting, the glow's light level does
            // not change with its surroundings.
            model.renderModel(
                    poseStack,
                    buf.m_6299_(glowRenderType),
                    15728640,
                    overlay
            );
        }

        poseStack.m_85849_();
    }
}
