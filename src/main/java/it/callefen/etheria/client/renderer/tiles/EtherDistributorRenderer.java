/*
 * Draws the ether distributor: an animated geometry model whose looping animation depends on the
 * held item, then that item or, when the slot is empty, a faded preview item. The tile's
 * AnimationController keeps animation state across frames. Each frame the chosen animation is
 * applied to the geometry before it is drawn, and the lens placement then reads bone 'group2' from
 * that same geometry. renderStaticCrossBeam is a static helper used by other renderers; it draws
 * an additive, cross-shaped vertical beam directly through the Tesselator.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.components.AnimationSet;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.client.utils.GuiUtils;
import it.callefen.etheria.entities.EnigmaRift;
import it.callefen.etheria.items.EnigmaLens;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.tiles.EtherDistributorTile;
import it.callefen.etheria.utils.EntityUtils;
import it.callefen.etheria.utils.EtherUtils;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class EtherDistributorRenderer implements BlockEntityRenderer<EtherDistributorTile> {

    public EtherDistributorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(EtherDistributorTile tile, float partialTicks, PoseStack poseStack, @NotNull MultiBufferSource buffer, int combinedLight, int combinedOverlay) {

        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 0, 0.5);

        // Both are looked up by name every frame. The animation changes applied below are written
        // into the returned geometry object, which the lens placement later reads.
        AnimationSet animations = AnimationStorage.getAnimations("etheria", "ether_distributor");
        GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria:geometry/ether_distributor"));

        AnimationController controller = tile.getController();
        // The empty and lens branches call startAnimation every frame, while the plain-item branch
        // first checks what is already playing.
        if (tile.itemStack.m_41619_()) {
            controller.startAnimation("idle", animations.get("idle"), LoopMode.LOOP);
        } else if (tile.getItemStack().m_41720_() instanceof EnigmaLens lens) {

            // With no client level the lens branch changes nothing, so the previous animation
            // keeps playing.
            if(Minecraft.m_91087_().f_91073_ != null) {

                // Looks for any EnigmaRift around the tile position offset by 3 on Y, passing 3 as
                // the range.
                boolean hasEnigma = !EntityUtils.findEntitiesByClass(Minecraft.m_91087_().f_91073_, EnigmaRift.class, tile.m_58899_().m_252807_().m_82520_(0, 3, 0), 3).isEmpty();

                // The collect animation plays only while the lens holds less ether than its
                // maximum and a rift is near. A full lens or no rift gives the lens idle
                // animation.
                if (EtherUtils.getEther(tile.getItemStack()) < lens.getMaxEther() && hasEnigma)
                    controller.startAnimation("idle", animations.get("item_lense_collect"), LoopMode.LOOP);
                else
                    controller.startAnimation("idle", animations.get("item_lense_idle"), LoopMode.LOOP);

            }

        } else {
            if(!tile.getController().isCurrentAnimation("idle", "item_idle"))
               controller.startAnimation("idle", animations.get("item_idle"), LoopMode.LOOP);
        }

        // The controller state, interpolated with partialTicks, becomes geometry changes that must
        // be written into the model before it is drawn.
        GeometryChanges changes = controller.apply(partialTicks);
        model.applyAnimChanges(changes);
        model.renderModel(poseStack, buffer.m_6299_(RenderType.m_110452_(new ResourceLocation("etheria", "textures/block/ether_distributor.png"))), combinedLight, OverlayTexture.f_118083_);

        poseStack.m_85849_();

        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
        if (tile.getItemStack().m_41619_()) {

            Entity camera =  Minecraft.m_91087_().f_91074_;
            // The camera entity's distance value to the block centre is compared with 64. Past
            // that, the preview is skipped and the method returns.
            double distance = camera.m_20275_(tile.m_58899_().m_123341_() + 0.5, tile.m_58899_().m_123342_() + 0.5, tile.m_58899_().m_123343_() + 0.5);
            if (distance > 64) return;

            poseStack.m_85836_();
            poseStack.m_85837_(0.5, 0.9, 0.5);
            poseStack.m_252781_(Axis.f_252436_.m_252961_((float) Blaze3D.m_83640_()));

            // Blending plus a shader alpha of 0.4 make the preview translucent. Both are reset
            // after the flush so later draws are not faded.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 0.4F);

            // GuiUtils.getObjectByTime picks the previewed item from the ether crystal, ether orb
            // and enigma orb, with 40 as its first argument.
            ItemStack stack = new ItemStack((ItemLike) GuiUtils.getObjectByTime(40, ItemRegistry.ETHER_CRYSTAL.get(), ItemRegistry.ETHER_ORB.get(), ItemRegistry.ENIGMA_ORB.get()));
            BakedModel bakedModel = itemRenderer.m_174264_(stack, tile.m_58904_(), null, 0);

            // Ignores the requested render type and always returns the one block-atlas type, so
            // every preview quad lands in a single buffer that the flush below can draw.
            MultiBufferSource ghostBuffer = renderType -> buffer.m_6299_(RenderType.m_110473_(TextureAtlas.f_118259_));

            // A fixed light value replaces combinedLight here.
            itemRenderer.m_115143_(stack, ItemDisplayContext.GROUND, false, poseStack, ghostBuffer, 0xF000F0, OverlayTexture.f_118083_, bakedModel);

            // Draws the preview quads now, while shader alpha is still 0.4.
            if (buffer instanceof MultiBufferSource.BufferSource source)
                source.m_109912_(RenderType.m_110473_(TextureAtlas.f_118259_));

            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.disableBlend();

            poseStack.m_85849_();
        } else {

            ItemStack stack = tile.getItemStack();

            if (stack.m_41720_() instanceof EnigmaLens lens) {

                poseStack.m_85836_();

                // Without a 'group2' bone, the lens gets only the 90-degree turn and the -0.125
                // shift, starting from the untranslated origin.
                if(model.getBone("group2") != null) {
                    // Height follows the animated bone: 0.95 minus its y position / 16 minus 0.1,
                    // so a bone y of 8 gives 0.35. The lens also turns by the bone's negated y
                    // rotation.
                    poseStack.m_85837_(0.5, 0.95 - (model.getBone("group2").getPos().y / 16f) - 0.1f, 0.5);
                    poseStack.m_252781_(Axis.f_252436_.m_252961_(-model.getBone("group2").getRotation().y));
                }

                poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                poseStack.m_85837_(0, -0.125, 0);

                BakedModel itemModel = itemRenderer.m_174264_(stack, tile.m_58904_(), null, 0);

                // The lens uses the fixed light value, while plain items below use combinedLight.
                itemRenderer.m_115143_(stack, ItemDisplayContext.GROUND, true, poseStack, buffer, 0xF000F0, combinedOverlay, itemModel);

                poseStack.m_85849_();
            } else {
                poseStack.m_85836_();
                poseStack.m_85837_(0.5, 0.9, 0.5);
                poseStack.m_252781_(Axis.f_252436_.m_252961_((float) Blaze3D.m_83640_()));

                BakedModel itemModel = itemRenderer.m_174264_(stack, tile.m_58904_(), null, 0);

                itemRenderer.m_115143_(stack, ItemDisplayContext.GROUND, true, poseStack, buffer, combinedLight, combinedOverlay, itemModel);

                poseStack.m_85849_();
            }
        }
    }

    /**
     * The texture is white, so the beam's colour comes only from vertex colour and alpha.
     */
    private static final ResourceLocation WHITE_TEXTURE =
            new ResourceLocation("minecraft", "textures/misc/white.png");

    /**
     * Draws four vertical fins radiating from the block centre, turned 45 degrees, each height
     * tall and width / 2 long, fading from alphaStart at the base to alphaEnd at the top. Vertices
     * are drawn at once through the Tesselator, not bufferSource, so the GL state set here applies
     * to them. With lateral true, each fin's outer edge has alpha 0, which fades the beam
     * sideways.
     */
    public static void renderStaticCrossBeam(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            float height,
            float width,
            Color color,
            float alphaStart,
            float alphaEnd,
            boolean lateral
    ) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 0, 0.5);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(45));

        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();

        // Blending is additive (source alpha, one). The depth test is enabled so solid blocks hide
        // the beam, while depth writes are off so overlapping beams do not hide each other;
        // culling is off.
        RenderSystem.enableBlend();
        RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);

        RenderSystem.setShader(GameRenderer::m_234223_);
        RenderSystem.setShaderTexture(0, WHITE_TEXTURE);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();

        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_);

        // Channels in the range 0-255 scale to 0-1; for example, 51 gives 0.2.
        float r = color.getRed() / 255f;
        float g = color.getGreen() / 255f;
        float b = color.getBlue() / 255f;

        int light = 0xF000F0;
        int overlay = OverlayTexture.f_118083_;

        float cx = 0f;
        float cy = 0f;
        float cz = 0f;

        // A width of 0.6 gives h 0.3, so opposite fins together span 0.6.
        float h = width / 2f;

        float edgeAlphaS = lateral ? 0 : alphaStart;
        float edgeAlphaE = lateral ? 0 : alphaEnd;

        // Fins point toward -x, +x, -z and +z. The centre edge takes u 0.5 and the outer edge u 0
        // or 1.
        drawPart(buffer, pose, normal,
                cx, cz, cx - h, cz,
                cy, height,
                r, g, b,
                alphaStart, edgeAlphaS,
                alphaEnd, edgeAlphaE,
                0.5f, 0f,
                light, overlay
        );

        drawPart(buffer, pose, normal,
                cx, cz, cx + h, cz,
                cy, height,
                r, g, b,
                alphaStart, edgeAlphaS,
                alphaEnd, edgeAlphaE,
                0.5f, 1f,
                light, overlay
        );

        drawPart(buffer, pose, normal,
                cx, cz, cx, cz - h,
                cy, height,
                r, g, b,
                alphaStart, edgeAlphaS,
                alphaEnd, edgeAlphaE,
                0.5f, 0f,
                light, overlay
        );

        drawPart(buffer, pose, normal,
                cx, cz, cx, cz + h,
                cy, height,
                r, g, b,
                alphaStart, edgeAlphaS,
                alphaEnd, edgeAlphaE,
                0.5f, 1f,
                light, overlay
        );

        // Draws the batch while the state above is active, then restores the defaults: normal
        // blend function, blending off, culling on, depth writes on.
        tesselator.m_85914_();

        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);

        poseStack.m_85849_();
    }
    /**
     * Emits one fin as eight vertices: the quad corners bottom-1, bottom-2, top-2, top-1, then the
     * same four in reverse, which gives both windings. Bottom corners sit at y with V 1 and alpha
     * aS1/aS2; top corners sit at y + h with V 0 and alpha aE1/aE2.
     */
    private static void drawPart(
            VertexConsumer buffer,
            Matrix4f pose,
            Matrix3f normal,

            float x1, float z1,
            float x2, float z2,

            float y,
            float h,

            float r, float g, float b,

            float aS1, float aS2,
            float aE1, float aE2,

            float u1, float u2,

            int light,
            int overlay
    ) {

        buffer.m_252986_(pose, x1, y, z1)
                .m_85950_(r, g, b, aS1)
                .m_7421_(u1, 1f)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(normal, 0, 1, 0)
                .m_5752_();

        buffer.m_252986_(pose, x2, y, z2)
                .m_85950_(r, g, b, aS2)
                .m_7421_(u2, 1f)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(normal, 0, 1, 0)
                .m_5752_();

        buffer.m_252986_(pose, x2, y + h, z2)
                .m_85950_(r, g, b, aE2)
                .m_7421_(u2, 0f)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(normal, 0, 1, 0)
                .m_5752_();

        buffer.m_252986_(pose, x1, y + h, z1)
                .m_85950_(r, g, b, aE1)
                .m_7421_(u1, 0f)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(normal, 0, 1, 0)
                .m_5752_();

        buffer.m_252986_(pose, x1, y + h, z1)
                .m_85950_(r, g, b, aE1)
                .m_7421_(u1, 0f)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(normal, 0, 1, 0)
                .m_5752_();

        buffer.m_252986_(pose, x2, y + h, z2)
                .m_85950_(r, g, b, aE2)
                .m_7421_(u2, 0f)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(normal, 0, 1, 0)
                .m_5752_();

        buffer.m_252986_(pose, x2, y, z2)
                .m_85950_(r, g, b, aS2)
                .m_7421_(u2, 1f)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(normal, 0, 1, 0)
                .m_5752_();

        buffer.m_252986_(pose, x1, y, z1)
                .m_85950_(r, g, b, aS1)
                .m_7421_(u1, 1f)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(normal, 0, 1, 0)
                .m_5752_();
    }

}
