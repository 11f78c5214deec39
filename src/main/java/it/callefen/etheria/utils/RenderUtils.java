/*
 * Client-side drawing helpers: render-state setups for blended, textured glow, a small flat bar
 * drawn over item icons, a burst of fading spikes, and a jagged volumetric bolt between two
 * points. The bolt runs renderLightning → generateBentLine for a seeded, displaced point list →
 * drawVolumeLightningSegment for each consecutive pair and drawEndCap at both ends, all emitting
 * through drawQuad. The spike burst and the bolt only append vertices to a caller-supplied buffer
 * source under EtheriaClient.GLOW_EFFECT. The bar and rectangle instead set global RenderSystem
 * blend, depth and shader state and draw at once through the shared Tesselator. Each Random here
 * is seeded, so the same arguments give the same shape every frame.
 */
package it.callefen.etheria.utils;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import it.callefen.etheria.EtheriaClient;
import it.callefen.etheria.items.base.IEtherEntryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class RenderUtils {

    /**
     * Additive blending: the output is source × source alpha plus the full destination, so
     * overlapping draws only brighten. For example, half-alpha red over blue gives 0.5 red plus
     * full blue. The teardown lambda turns blending off and restores the default blend function so
     * later draws are unaffected.
     */
    public static final RenderStateShard.TransparencyStateShard ADDITIVE_TRANSPARENCY = new RenderStateShard.TransparencyStateShard("lightning_transparency",
            () -> {
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            },
            () -> {
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            });


    /**
     * Builds a new RenderType on every call, textured by locationIn and blended with
     * EtheriaClient.TRANSPARENCY. Unlike getGlowingEffect it uses a different shader supplier,
     * passes false as the second write-mask flag, and sets no depth-test or cull shard.
     */
    public static RenderType getGlowingEffectOld(ResourceLocation locationIn) {
        return RenderType.m_173215_("etheria:glow_effect", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS,
                256, false, false, RenderType.CompositeState.m_110628_()
                        .m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172700_))
                        .m_173290_(new RenderStateShard.TextureStateShard(locationIn, false, false))
                        .m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
                        .m_110671_(new RenderStateShard.LightmapStateShard(true))
                        .m_110685_(EtheriaClient.TRANSPARENCY)
                        .m_110691_(true)
        );
    }

    /**
     * Builds a new RenderType per call with translucent blending: colour is mixed by source alpha
     * (src·a + dst·(1−a)) while alpha accumulates as src + dst·(1−a). It sets an explicit "<="
     * depth test, passes true for both write-mask flags, keeps the lightmap shard enabled and
     * turns culling off so faces show from both sides.
     */
    public static RenderType getGlowingEffect(ResourceLocation locationIn) {
        return RenderType.m_173215_("etheria:glow_effect", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS,
                256, false, false, RenderType.CompositeState.m_110628_()
                        .m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_234223_))
                        .m_173290_(new RenderStateShard.TextureStateShard(locationIn, false, false))
                        .m_110687_(new RenderStateShard.WriteMaskStateShard(true, true))
                        .m_110671_(new RenderStateShard.LightmapStateShard(true))
                        .m_110663_(new RenderStateShard.DepthTestStateShard("<=", 515))
                        .m_110685_(new RenderStateShard.TransparencyStateShard("translucent_transparency", () -> {
                            RenderSystem.enableBlend();
                            RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
                        }, () -> {
                            RenderSystem.disableBlend();
                            RenderSystem.defaultBlendFunc();
                        }))
                        .m_110661_(new RenderStateShard.CullStateShard(false))
                        .m_110691_(true)
        );
    }

    /**
     * Same shader, texture, write mask, blend and no-cull setup as getGlowingEffect, but it passes
     * true as the sixth factory argument, disables the lightmap shard and sets no depth-test
     * shard.
     */
    public static RenderType getGlowingEffect2(ResourceLocation locationIn) {
        return RenderType.m_173215_("etheria:glow_effect", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS,
                256, false, true, RenderType.CompositeState.m_110628_()
                        .m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_234223_))
                        .m_173290_(new RenderStateShard.TextureStateShard(locationIn, false, false))
                        .m_110687_(new RenderStateShard.WriteMaskStateShard(true, true))
                        .m_110671_(new RenderStateShard.LightmapStateShard(false))
                        .m_110685_(new RenderStateShard.TransparencyStateShard("translucent_transparency", () -> {
                            RenderSystem.enableBlend();
                            RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
                        }, () -> {
                            RenderSystem.disableBlend();
                            RenderSystem.defaultBlendFunc();
                        }))
                        .m_110661_(new RenderStateShard.CullStateShard(false))
                        .m_110691_(true)
        );
    }

    /**
     * Draws an ether fill over a dark background strip near the bottom of the area at (posX,
     * posY). It returns without drawing for stacks rejected by the first check or whose item is
     * not an IEtherEntryItem.
     */
    public static void renderEtherBar(PoseStack stack, ItemStack itemStack, int posX, int posY) {
        if (itemStack.m_41619_()) return;
        if (!(itemStack.m_41720_() instanceof IEtherEntryItem)) return;
        stack.m_85836_();
        // The 290 z offset, combined with the rectangle depth of −1, places every bar vertex at z
        // 289 in this pose.
        stack.m_252880_(0.0f, 0.0f, 290.0f);
        Matrix4f matrix4f = stack.m_85850_().m_252922_();

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder vertexConsumer = tesselator.m_85915_();
        MultiBufferSource.BufferSource source = MultiBufferSource.m_109898_(vertexConsumer);

        int currentEther = EtherUtils.getEther(itemStack);
        int maxEther = EtherUtils.getMaxEther(itemStack);
        // Fill width is the ether ratio scaled to 14 and rounded up, so any nonzero amount shows
        // some width: 5 of 10 gives ceil(7.0) = 7, and 1 of 10 gives ceil(1.4) = 2. Full ether
        // gives 14, whose right edge posX + 14 + 1 = posX + 15 meets the background's right edge.
        int etherBarWidth = (int) Math.ceil(currentEther * 1.0f / maxEther * 14.0f);

        // The background spans columns posX+2 to posX+15 and rows posY+13 to posY+15, and the fill
        // covers only its top row. Equal start and end colours make both rectangles flat.
        fillGradientRectangle(matrix4f, -1, posX + 2, posY + 13, posX + 15, posY + 15, -14806232, -14806232);
        fillGradientRectangle(matrix4f, -1, posX + 2, posY + 13, posX + etherBarWidth + 1, posY + 14, -2646020, -2646020);

        source.m_109911_();
        stack.m_85849_();
    }

    /**
     * Draws one axis-aligned rectangle at once with a vertical gradient: the two vertices on
     * startY take startColor and the two on endY take endColor, blended in between. Colours are
     * packed ARGB ints, and the rectangle spans startX..endX by startY..endY at z = depth before
     * the matrix is applied.
     */
    public static void fillGradientRectangle(Matrix4f matrix, int depth, int startX, int startY, int endX, int endY, int startColor, int endColor) {
        // Each channel is an 8-bit field scaled to 0..1; for example 0x80FF0000 yields A = 128/255
        // ≈ 0.50, R = 1, G = B = 0. The shift comes before the mask, so the sign bit of a negative
        // colour does not leak into the alpha.
        float startA = (float) (startColor >> 24 & 255) / 255.0F;
        float startR = (float) (startColor >> 16 & 255) / 255.0F;
        float startG = (float) (startColor >> 8 & 255) / 255.0F;
        float startB = (float) (startColor & 255) / 255.0F;
        float endA = (float) (endColor >> 24 & 255) / 255.0F;
        float endR = (float) (endColor >> 16 & 255) / 255.0F;
        float endG = (float) (endColor >> 8 & 255) / 255.0F;
        float endB = (float) (endColor & 255) / 255.0F;
        // Global state is set here, and after the draw, depth test and blending are switched off
        // and the blend function reset, whatever the caller had before.
        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder bufferBuilder = tessellator.m_85915_();
        bufferBuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        bufferBuilder.m_252986_(matrix, (float) endX, (float) startY, (float) depth).m_85950_(startR, startG, startB, startA).m_5752_();
        bufferBuilder.m_252986_(matrix, (float) startX, (float) startY, (float) depth).m_85950_(startR, startG, startB, startA).m_5752_();
        bufferBuilder.m_252986_(matrix, (float) startX, (float) endY, (float) depth).m_85950_(endR, endG, endB, endA).m_5752_();
        bufferBuilder.m_252986_(matrix, (float) endX, (float) endY, (float) depth).m_85950_(endR, endG, endB, endA).m_5752_();
        tessellator.m_85914_();
        RenderSystem.disableDepthTest();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Draws a starburst of thin spikes radiating from the current origin, each fading from full
     * alpha at the centre to zero at its outer end. The Random is seeded from seedModifier, so
     * rotations and sizes repeat every frame and only the time term in the last rotation changes.
     * Values equal after the long cast give identical bursts: 0.3 and 0.7 both seed 432.
     */
    public static void renderDragonEffect(PoseStack poseStack, MultiBufferSource buffer, float ticks, float partialTicks, float scale, float r, float g, float b, float seedModifier) {

        float intensity = 0.5f;
        Random rand = new Random((long) (432 + seedModifier));
        VertexConsumer vertexConsumer = buffer.m_6299_(EtheriaClient.GLOW_EFFECT);


        poseStack.m_85836_();

        // The last rotation of each spike adds rotationSpeed × 90 degrees, i.e. ticks × 0.45
        // degrees, so that term turns 90 degrees every 200 ticks.
        float rotationSpeed = (ticks + partialTicks) / 200.0F;
        float rootThreeDivTwo = (float) (Math.sqrt(3) / 2);
        // With the fixed intensity of 0.5: (0.5 + 0.25) / 2 = 0.375, and 0.375 × 60 = 22.5
        // truncates to 22 spikes.
        float intensityFactor = (intensity + intensity * intensity) / 2.0f;
        int count = (int) (intensityFactor * 60);

        // Rotations are never undone inside the loop, so each spike's frame composes every earlier
        // spike's rotations. The random draws (six angles, then length, then width per spike) must
        // keep this order, or every later spike changes.
        for (int i = 0; i < count; ++i) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(rand.nextFloat() * 360.0F));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(rand.nextFloat() * 360.0F));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(rand.nextFloat() * 360.0F));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(rand.nextFloat() * 360.0F));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(rand.nextFloat() * 360.0F));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(rand.nextFloat() * 360.0F + rotationSpeed * 90.0F));

            // Length lies in [5, 25) and width in [1, 3) before scaling. After × 0.05 × scale that
            // becomes [0.25, 1.25) × scale and [0.05, 0.15) × scale.
            float lengthFactor = rand.nextFloat() * 20.0F + 5.0f;
            float widthFactor = rand.nextFloat() * 2.0F + 1.0f;

            lengthFactor *= 0.05f * scale;
            widthFactor *= 0.05f * scale;
            // The matrix is read after this spike's rotations, so each spike is emitted in its own
            // rotated frame.
            Matrix4f matrix = poseStack.m_85850_().m_252922_();
            drawVertices(vertexConsumer, matrix, r, g, b, 1.0f, rootThreeDivTwo, widthFactor, lengthFactor);
        }
        poseStack.m_85849_();

    }

    /**
     * Emits one spike as three faces of a triangular pyramid with its apex at the origin and its
     * base on the plane y = lengthFactor. The base corners (±√3/2·w, L, −w/2) and (0, L, w) lie on
     * a circle of radius w, 120 degrees apart. Each face repeats the apex vertex, so a four-vertex
     * face collapses to a triangle. Apex vertices carry alpha and base vertices carry zero, so
     * colour fades along the spike.
     */
    private static void drawVertices(VertexConsumer vertexBuffer, Matrix4f matrix, float r, float g, float b, float alpha, float ROOT_THREE_DIV_TWO, float widthFactor, float lengthFactor) {

        vertexBuffer.m_252986_(matrix, 0.0f, 0.0f, 0.0f).m_85950_(r, g, b, alpha).m_5752_();
        vertexBuffer.m_252986_(matrix, 0.0f, 0.0f, 0.0f).m_85950_(r, g, b, alpha).m_5752_();
        vertexBuffer.m_252986_(matrix, (-ROOT_THREE_DIV_TWO * widthFactor), lengthFactor, (-0.5f * widthFactor)).m_85950_(r, g, b, 0.0f).m_5752_();
        vertexBuffer.m_252986_(matrix, (ROOT_THREE_DIV_TWO * widthFactor), lengthFactor, (-0.5f * widthFactor)).m_85950_(r, g, b, 0.0f).m_5752_();

        vertexBuffer.m_252986_(matrix, 0.0f, 0.0f, 0.0f).m_85950_(r, g, b, alpha).m_5752_();
        vertexBuffer.m_252986_(matrix, 0.0f, 0.0f, 0.0f).m_85950_(r, g, b, alpha).m_5752_();
        vertexBuffer.m_252986_(matrix, (ROOT_THREE_DIV_TWO * widthFactor), lengthFactor, (-0.5f * widthFactor)).m_85950_(r, g, b, 0.0f).m_5752_();
        vertexBuffer.m_252986_(matrix, 0.0f, lengthFactor, (widthFactor)).m_85950_(r, g, b, 0.0f).m_5752_();

        vertexBuffer.m_252986_(matrix, 0.0f, 0.0f, 0.0f).m_85950_(r, g, b, alpha).m_5752_();
        vertexBuffer.m_252986_(matrix, 0.0f, 0.0f, 0.0f).m_85950_(r, g, b, alpha).m_5752_();
        vertexBuffer.m_252986_(matrix, 0.0f, lengthFactor, (widthFactor)).m_85950_(r, g, b, 0.0f).m_5752_();
        vertexBuffer.m_252986_(matrix, (-ROOT_THREE_DIV_TWO * widthFactor), lengthFactor, (-0.5f * widthFactor)).m_85950_(r, g, b, 0.0f).m_5752_();
    }


    /**
     * Draws a jagged bolt from start to end as a chain of square-section boxes plus a square cap
     * at each end. The shape depends only on start, end, seed, segments, bendFactor and density,
     * and r, g, b, a colour every vertex alike. The matrix is read once, so all points are in the
     * caller's current pose space.
     */
    public static void renderLightning(PoseStack poseStack, MultiBufferSource bufferSource, Vec3 start, Vec3 end,
                                       float thickness, float density, double bendFactor, int segments, long seed,
                                       float r, float g, float b, float a) {

        VertexConsumer vertexConsumer = bufferSource.m_6299_(EtheriaClient.GLOW_EFFECT);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        List<Vec3> points = generateBentLine(start, end, density, bendFactor, segments, seed);
        // Consecutive points are joined pairwise, so n points yield n − 1 boxes.
        for (int i = 0; i < points.size() - 1; i++) {
            Vec3 startPoint = points.get(i);
            Vec3 endPoint = points.get(i + 1);
            drawVolumeLightningSegment(matrix, vertexConsumer, startPoint, endPoint, thickness, r, g, b, a);
        }

        // Needs at least two points. A segment adds floor(length * density) points and the end is
        // always added, so if every segment is shorter than 1 / density (or segments is 0), the
        // list holds only the end and no cap is drawn.
        if (points.size() < 2) return;
        // The first cap is oriented toward the second point and the last toward the one before it,
        // closing both open ends of the chain.
        drawEndCap(matrix, vertexConsumer, points.get(0), points.get(1), thickness, r, g, b, a);
        drawEndCap(matrix, vertexConsumer, points.get(points.size() - 1), points.get(points.size() - 2), thickness, r, g, b, a);
    }

    /**
     * Picks segments + 1 anchors: start, end, and interior points evenly spaced on the straight
     * line, each shifted per axis by a uniform offset in [−bendFactor/2, bendFactor/2). It then
     * splits each anchor-to-anchor piece into evenly spaced points. segments must not be negative,
     * or building or filling the array fails.
     */
    private static List<Vec3> generateBentLine(Vec3 start, Vec3 end, double density, double bendFactor, int segments, long seed) {
        Random random = new Random(seed);
        List<Vec3> points = new ArrayList<>();

        Vec3 direction = end.m_82546_(start);
        double totalLength = direction.m_82553_();
        Vec3 normalizedDirection = direction.m_82541_();

        Vec3[] segmentPoints = new Vec3[segments + 1];
        segmentPoints[0] = start;
        // With segments 0 the array has one slot, and this line replaces start with end in it.
        segmentPoints[segments] = end;

        for (int i = 1; i < segments; i++) {
            double t = (double) i / segments;
            Vec3 basePoint = start.m_82549_(normalizedDirection.m_82490_(t * totalLength));

            // Three draws per interior anchor, in x, y, z order; the seeded Random makes the
            // offsets repeatable.
            double offsetX = (random.nextDouble() - 0.5) * bendFactor;
            double offsetY = (random.nextDouble() - 0.5) * bendFactor;
            double offsetZ = (random.nextDouble() - 0.5) * bendFactor;

            segmentPoints[i] = basePoint.m_82549_(new Vec3(offsetX, offsetY, offsetZ));
        }

        for (int i = 0; i < segments; i++) {
            Vec3 segmentStart = segmentPoints[i];
            Vec3 segmentEnd = segmentPoints[i + 1];
            Vec3 segmentDirection = segmentEnd.m_82546_(segmentStart);
            double segmentLength = segmentDirection.m_82553_();
            Vec3 segmentNormalizedDirection = segmentDirection.m_82541_();

            // Each piece contributes floor(length × density) points from its own start, leaving
            // out its end, which the next piece supplies. For example, start (0,0,0), end (4,0,0),
            // segments 2, bendFactor 0, density 1.5: each piece of length 2 gives 3 points (x = 0,
            // 0.67, 1.33 and 2, 2.67, 3.33), and the end adds x = 4, for 7 points.
            int segmentPointsCount = (int) (segmentLength * density);
            for (int j = 0; j < segmentPointsCount; j++) {
                double t = (double) j / segmentPointsCount;
                Vec3 point = segmentStart.m_82549_(segmentNormalizedDirection.m_82490_(t * segmentLength));
                points.add(point);
            }
        }
        // The end is appended once after all pieces, because each piece stops short of its own end
        // point.
        points.add(end);
        return points;
    }

    /**
     * Builds a box around the line from start to end and emits its four side faces; its ends stay
     * open, and only the line's two ends get caps. perpVec1 is the horizontal direction (−dz, 0,
     * dx), whose dot product with (dx, dy, dz) is zero. perpVec2 is world up scaled by thickness,
     * so the section is spanned by these two axes, each thickness long from the line.
     */
    private static void drawVolumeLightningSegment(Matrix4f matrix, VertexConsumer vertexConsumer,
                                                   Vec3 start, Vec3 end, float thickness,
                                                   float r, float g, float b, float a) {

        Vector3f direction = new Vector3f((float) (end.f_82479_ - start.f_82479_), (float) (end.f_82480_ - start.f_82480_), (float) (end.f_82481_ - start.f_82481_));
        direction.normalize();

        Vector3f perpVec1 = new Vector3f(-direction.z, 0, direction.x);
        perpVec1.normalize();
        perpVec1.mul(thickness);

        Vector3f perpVec2 = new Vector3f(0, 1, 0);
        perpVec2.normalize();
        perpVec2.mul(thickness);

        // Corners v1–v4 are start ± perpVec1 ± perpVec2, and v5–v8 are the same offsets around
        // end, matched by index so each face joins like corners at the two ends.
        Vec3 v1 = start.m_82520_(perpVec1.x, perpVec1.y, perpVec1.z).m_82520_(perpVec2.x, perpVec2.y, perpVec2.z);
        Vec3 v2 = start.m_82492_(perpVec1.x, perpVec1.y, perpVec1.z).m_82520_(perpVec2.x, perpVec2.y, perpVec2.z);
        Vec3 v3 = start.m_82520_(perpVec1.x, perpVec1.y, perpVec1.z).m_82492_(perpVec2.x, perpVec2.y, perpVec2.z);
        Vec3 v4 = start.m_82492_(perpVec1.x, perpVec1.y, perpVec1.z).m_82492_(perpVec2.x, perpVec2.y, perpVec2.z);

        Vec3 v5 = end.m_82520_(perpVec1.x, perpVec1.y, perpVec1.z).m_82520_(perpVec2.x, perpVec2.y, perpVec2.z);
        Vec3 v6 = end.m_82492_(perpVec1.x, perpVec1.y, perpVec1.z).m_82520_(perpVec2.x, perpVec2.y, perpVec2.z);
        Vec3 v7 = end.m_82520_(perpVec1.x, perpVec1.y, perpVec1.z).m_82492_(perpVec2.x, perpVec2.y, perpVec2.z);
        Vec3 v8 = end.m_82492_(perpVec1.x, perpVec1.y, perpVec1.z).m_82492_(perpVec2.x, perpVec2.y, perpVec2.z);

        drawQuad(matrix, vertexConsumer, v1, v2, v6, v5, r, g, b, a); // Top face
        drawQuad(matrix, vertexConsumer, v3, v4, v8, v7, r, g, b, a); // Bottom face
        drawQuad(matrix, vertexConsumer, v1, v3, v7, v5, r, g, b, a); // Left face
        drawQuad(matrix, vertexConsumer, v2, v4, v8, v6, r, g, b, a); // Right face

    }

    /**
     * Emits one square around center built with the same offsets as the box corners, so it closes
     * that box end exactly. Reversing the direction only negates perpVec1, which gives the same
     * four corners, so the cap lines up whichever neighbour is passed.
     */
    private static void drawEndCap(Matrix4f matrix, VertexConsumer vertexConsumer, Vec3 center, Vec3 otherPoint, float thickness, float r, float g, float b, float a) {
        Vector3f direction = new Vector3f((float) (otherPoint.f_82479_ - center.f_82479_), (float) (otherPoint.f_82480_ - center.f_82480_), (float) (otherPoint.f_82481_ - center.f_82481_));
        direction.normalize();

        Vector3f perpVec1 = new Vector3f(-direction.z, 0, direction.x);
        perpVec1.normalize();
        perpVec1.mul(thickness);

        Vector3f perpVec2 = new Vector3f(0, 1, 0);
        perpVec2.normalize();
        perpVec2.mul(thickness);

        Vec3 v1 = center.m_82520_(perpVec1.x, perpVec1.y, perpVec1.z).m_82520_(perpVec2.x, perpVec2.y, perpVec2.z);
        Vec3 v2 = center.m_82492_(perpVec1.x, perpVec1.y, perpVec1.z).m_82520_(perpVec2.x, perpVec2.y, perpVec2.z);
        Vec3 v3 = center.m_82520_(perpVec1.x, perpVec1.y, perpVec1.z).m_82492_(perpVec2.x, perpVec2.y, perpVec2.z);
        Vec3 v4 = center.m_82492_(perpVec1.x, perpVec1.y, perpVec1.z).m_82492_(perpVec2.x, perpVec2.y, perpVec2.z);

        drawQuad(matrix, vertexConsumer, v1, v2, v4, v3, r, g, b, a);
    }

    /**
     * Writes the quad v1–v4 and then the same corners in reverse order, so both windings are
     * present and the face shows from either side even if back faces are culled. Each call adds
     * eight vertices with one colour and alpha.
     */
    private static void drawQuad(Matrix4f matrix, VertexConsumer vertexConsumer, Vec3 v1, Vec3 v2, Vec3 v3, Vec3 v4, float r, float g, float b, float a) {

        vertexConsumer.m_252986_(matrix, (float) v1.f_82479_, (float) v1.f_82480_, (float) v1.f_82481_)
                .m_85950_(r, g, b, a)
                .m_5752_();
        vertexConsumer.m_252986_(matrix, (float) v2.f_82479_, (float) v2.f_82480_, (float) v2.f_82481_)
                .m_85950_(r, g, b, a)
                .m_5752_();
        vertexConsumer.m_252986_(matrix, (float) v3.f_82479_, (float) v3.f_82480_, (float) v3.f_82481_)
                .m_85950_(r, g, b, a)
                .m_5752_();
        vertexConsumer.m_252986_(matrix, (float) v4.f_82479_, (float) v4.f_82480_, (float) v4.f_82481_)
                .m_85950_(r, g, b, a)
                .m_5752_();

        vertexConsumer.m_252986_(matrix, (float) v4.f_82479_, (float) v4.f_82480_, (float) v4.f_82481_)
                .m_85950_(r, g, b, a)
                .m_5752_();
        vertexConsumer.m_252986_(matrix, (float) v3.f_82479_, (float) v3.f_82480_, (float) v3.f_82481_)
                .m_85950_(r, g, b, a)
                .m_5752_();
        vertexConsumer.m_252986_(matrix, (float) v2.f_82479_, (float) v2.f_82480_, (float) v2.f_82481_)
                .m_85950_(r, g, b, a)
                .m_5752_();
        vertexConsumer.m_252986_(matrix, (float) v1.f_82479_, (float) v1.f_82480_, (float) v1.f_82481_)
                .m_85950_(r, g, b, a)
                .m_5752_();
    }

}
