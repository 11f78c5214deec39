/*
 * Draws a trial block. The trial geometry is animated by the tile's controller and drawn with the
 * block texture. Beam trials also get a glowing additive pass once their cooldown has finished and
 * the local player is close. While the tile's "active" layer plays a non-empty clip, a swirling
 * effect and a small spinning copy of the tile's entity type are drawn above the block. All of
 * this sits inside one outer pose that centres the block.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.components.Animation;
import it.callefen.ethecore.systems.animations.components.AnimationSet;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.animations.controller.AnimationLayer;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.magic.trial.TrialType;
import it.callefen.etheria.tiles.TrialTile;
import it.callefen.etheria.utils.RenderUtils;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class TrialRenderer implements BlockEntityRenderer<TrialTile> {

    /**
     * Taken from the renderer context and used to draw the preview entity.
     */
    private final EntityRenderDispatcher entityRenderer;

    public TrialRenderer(BlockEntityRendererProvider.Context context) {
        this.entityRenderer = context.m_234446_();
    }

    public static final RenderStateShard.ShaderStateShard SHADER_STATE = new RenderStateShard.ShaderStateShard(GameRenderer::m_234223_);
    public static final RenderStateShard.WriteMaskStateShard WRITE_MASK = new RenderStateShard.WriteMaskStateShard(true, true);

    /**
     * The function is memoized by texture location, so each location builds its render type once
     * and reuses it on later frames. The render type uses the additive transparency from
     * RenderUtils and the write mask above.
     */
    public static final Function<ResourceLocation, RenderType> RENDER_TYPE_FUNCTION = Util.m_143827_(texture -> {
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
                        .m_173290_(new RenderStateShard.TextureStateShard(new ResourceLocation("etheria", "textures/block/trial_glow.png"), false, false))
                        .m_110687_(WRITE_MASK)
                        .m_110691_(false)
        );
    });

    final ResourceLocation texture = new ResourceLocation("etheria", "textures/block/trial.png");
    final ResourceLocation texture_glow = new ResourceLocation("etheria", "textures/block/trial_glow.png");

    @Override
    public void m_6922_(TrialTile tile, float partialTicks, PoseStack poseStack, MultiBufferSource buf, int lighting, int overlay) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 0, 0.5);

        GeometryData model = new GeometryData(GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/trial")));


        AnimationController controller = tile.getController();

        AnimationSet animations = AnimationStorage.getAnimations("trial");

        boolean beamGlow = false;

        // Only BEAM trials with loaded animations pick a clip here, and other trial types keep
        // whatever the controller already plays. All three states use the "inactive" layer name,
        // so each one replaces the previous clip.
        if(tile.trialType.equals(TrialType.BEAM) && animations != null) {
            Level level = tile.m_58904_();
            boolean cooldownFinished = level != null && tile.isCooldownFinished(level);

            LocalPlayer localPlayer = Minecraft.m_91087_().f_91074_;


            // The check is measured from the block centre (+0.5 on each axis) against 576, which
            // is 24 squared. It is false whenever the cooldown has not finished or there is no
            // local player.
            boolean playerNearby = cooldownFinished && localPlayer != null && localPlayer.m_20275_(
                    tile.m_58899_().m_123341_() + 0.5,
                    tile.m_58899_().m_123342_() + 0.5,
                    tile.m_58899_().m_123343_() + 0.5
            ) <= 576d;

            if (!cooldownFinished) {
                controller.startAnimation("inactive", animations.get("animation.trial.inactive"), LoopMode.LOOP);
            } else if(playerNearby) {
                controller.startAnimation("inactive", animations.get("animation.trial.active"), LoopMode.LOOP);
                beamGlow = true;
            } else {
                controller.startAnimation("inactive", animations.get("animation.trial.waiting_player"), LoopMode.LOOP);
            }
        }

        GeometryChanges changes = controller.apply(partialTicks);
        model.applyAnimChanges(changes);

        model.renderModel(poseStack, buf.m_6299_(RenderType.m_110452_(texture)), lighting, overlay);

        // The glow pass draws the same animated model again with the glow render type. It passes
        // the constant 0xF00000 in place of the world lighting.
        if (beamGlow) {
            RenderType glowRenderType = RENDER_TYPE_FUNCTION.apply(texture_glow);
            model.renderModel(poseStack, buf.m_6299_(glowRenderType), 0xF00000, overlay);
        }

        AnimationLayer layer = tile.controller.getLayer("active");
        // The layer must exist and hold a clip other than Animation.EMPTY, so an empty clip on the
        // layer counts as not active.
        if(layer != null && !layer.getAnimation().getAnimation().same(Animation.EMPTY)) {
            RenderSystem.setShaderColor(1,1,1,1);

            poseStack.m_85836_();
            poseStack.m_252880_(0, 0.7f, 0);
            float startRadius = (float) (Blaze3D.m_83640_() * 40F);

            RenderUtils.renderDragonEffect(poseStack, buf, startRadius, partialTicks, 0.4f, 0.7882352941176471f, 0.58431372549f, 0.9254901960784314f, 42f);

            poseStack.m_85849_();

            Level level = Minecraft.m_91087_().f_91073_;
            // A new entity of the tile's type is created on the client level every frame just for
            // this preview. A null type or a failed creation skips it.
            if(level != null && tile.getEntityType() != null) {
                Entity entity = tile.getEntityType().m_20615_(level);
                if(entity != null) {
                    if(tile.getEntityType() != null) {
                        poseStack.m_85836_();

                        poseStack.m_252880_(0, 0.5f, 0);

                        // The base scale is 34/64, about 0.53. An entity wider or taller than one
                        // block is divided by its larger size, so a height of 2 gives about 0.27.
                        float scale = 34f / 64f;
                        float maxDimension = Math.max(entity.m_20205_(), entity.m_20206_());

                        if (maxDimension > 1.0) {
                            scale /= maxDimension;
                        }

                        poseStack.m_252880_(0, 0.4f, 0);

                        poseStack.m_252781_(Axis.f_252436_.m_252977_((float) Mth.m_14139_(partialTicks, (float) (Blaze3D.m_83640_() * 20), (float) (Blaze3D.m_83640_() * 20)) * 10F));

                        poseStack.m_252880_(0, -0.2f, 0);

                        // The tilt and the scale come after every translation, so the total lift
                        // of 0.5 + 0.4 − 0.2 = 0.7 blocks is in unscaled block units.
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-30f));
                        poseStack.m_85841_(scale, scale, scale);

                        entityRenderer.m_114384_(entity, 0, 0, 0, 1, partialTicks, poseStack, buf, lighting);
                        poseStack.m_85849_();
                    }
                }
            }
        }

        // This restores the outer pose opened at the start, so the centring translation does not
        // leak to the next block drawn.
        poseStack.m_85849_();
    }
}
