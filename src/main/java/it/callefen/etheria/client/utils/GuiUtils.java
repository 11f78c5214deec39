/*
 * Static helpers for client screen drawing: text placement, item rendering with a hover tooltip, a
 * tooltip box placed by hand, scaled and nine-slice texture blits, and glowing screen particles
 * added to a ParticleContainer along lines and in bursts. Most drawing methods wrap their
 * GuiGraphics calls in a PoseStack push and pop, so their translations and scales do not reach the
 * caller. The spinning item path shares the static depthOffset field and changes the BakedModel's
 * transform in place, restoring both before it returns. createWavyLine is driven by currentTime
 * and is meant to be called repeatedly as that value grows.
 */
package it.callefen.etheria.client.utils;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import it.callefen.etheria.client.particles.ScreenGlowingParticle;
import it.callefen.etheria.client.particles.utils.ParticleContainer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;

import org.joml.Matrix4f;

public class GuiUtils {
    public static void drawString(GuiGraphics guiGraphics , Font font, String s, int pPosX, int pPosY, int pColor, boolean pDropShadow) {
        guiGraphics.m_280056_(font, s, pPosX, pPosY, pColor, pDropShadow);
    }

    public static void drawCenteredString(GuiGraphics guiGraphics , Font font, String s, int pPosX, int pPosY, int pColor, boolean pDropShadow) {
        // Shifts x left by half of font.m_92895_(s) to center the string on pPosX: a value of 40
        // at pPosX 100 starts the text at 80, and integer division drops an odd half pixel.
        guiGraphics.m_280056_(font, s, pPosX - font.m_92895_(s) / 2, pPosY, pColor, pDropShadow);
    }

    /**
     * Draws the string twice with no built-in shadow: first in pColor at the given spot, then in
     * pShadowColor one pixel up and to the left, so the second pass is laid down after the first.
     */
    public static void drawStringShadow(GuiGraphics guiGraphics , Font font, String s, int pPosX, int pPosY, int pColor, int pShadowColor) {
        guiGraphics.m_280056_(font, s, pPosX, pPosY, pColor, false);
        guiGraphics.m_280056_(font, s, pPosX - 1, pPosY - 1, pShadowColor, false);
    }

    /**
     * Centered form of drawStringShadow: both passes subtract half of font.m_92895_(s), and the
     * pass in pShadowColor is again one pixel up and to the left and drawn second.
     */
    public static void drawStringWithShadow(GuiGraphics guiGraphics , Font font, String s, int pPosX, int pPosY, int pColor, int pShadowColor) {
        guiGraphics.m_280056_(font, s, pPosX - font.m_92895_(s) / 2, pPosY, pColor, false);
        guiGraphics.m_280056_(font, s, pPosX - 1 - font.m_92895_(s) / 2, pPosY - 1, pShadowColor, false);
    }

    /**
     * This overload centers horizontally on pPosX by subtracting half of font.m_92724_(text).
     */
    public static void drawString(GuiGraphics guiGraphics , Font font, FormattedCharSequence text, int pPosX, int pPosY, int pColor, boolean pDropShadow) {
        guiGraphics.m_280649_(font, text, pPosX - font.m_92724_(text) / 2, pPosY, pColor, pDropShadow);
    }

    public static void drawString(GuiGraphics guiGraphics , Font font, Component text, int pPosX, int pPosY, int pColor, boolean pDropShadow) {
        // Converts the Component with m_7532_ so it can use the same sequence-based centering as
        // the overload above.
        FormattedCharSequence text2 = text.m_7532_();
        guiGraphics.m_280649_(font, text2, pPosX - font.m_92724_(text2) / 2, pPosY, pColor, pDropShadow);
    }

    public static void renderItemWithTooltip(GuiGraphics guiGraphics, Item item, int x, int y, float scale, float mouseX, float mouseY) {
        // Wraps the Item in a new ItemStack and asks for the static, non-3D path.
        renderItemWithTooltip(guiGraphics, new ItemStack(item), x, y, scale, mouseX, mouseY, true, false);
    }

    /**
     * Extra z offset shared by every non-static renderItemWithTooltip call; it is raised by 50
     * before the item is drawn and lowered by 50 afterwards, so a call that completes leaves it
     * unchanged.
     */
    private static float depthOffset = 0;
    public static void renderItemWithTooltip(GuiGraphics guiGraphics, ItemStack item, int x, int y, float scale, float mouseX, float mouseY, boolean isStatic, boolean isUp) {
        renderItemWithTooltip(guiGraphics, item, x, y, scale, mouseX, mouseY, isStatic, isUp, false);
    }

    /**
     * Renders the stack either flat through the GuiGraphics item call (isStatic) or as a spinning
     * model through ItemRenderer, then shows the item tooltip when the mouse lies in the 16*scale
     * square that starts at (x, y). In the spinning path, is3D adds fixed tilts of 20 and 180
     * degrees.
     */
    public static void renderItemWithTooltip(GuiGraphics guiGraphics, ItemStack item, int x, int y, float scale, float mouseX, float mouseY, boolean isStatic, boolean isUp, boolean is3D) {
        PoseStack poseStack = guiGraphics.m_280168_();
        Minecraft mc = Minecraft.m_91087_();
        // The BakedModel is looked up once and used by both the rotation handling and the final
        // render call.
        BakedModel r = mc.m_91291_().m_174264_(item, mc.f_91073_, mc.f_91074_, 0);
        ItemRenderer renderer = mc.m_91291_();
        if(isStatic)
        {
            // Pushes, translates to (x, y) and scales only x and y, then draws at the local
            // origin, so the position and size come from the pose; the pop undoes both.
            poseStack.m_85836_();
            poseStack.m_252880_(x, y, 0);
            poseStack.m_85841_(scale, scale, 1);
            guiGraphics.m_280480_(item, 0, 0);
            poseStack.m_85849_();
        } else {
            // The model's transform is changed in place below, so the old rotation is kept and
            // restored after rendering.
            float prevRotation = r.m_7442_().f_111792_.f_111755_.y;
            float prevRotationX = r.m_7442_().f_111792_.f_111755_.x;
            float prevRotationZ = r.m_7442_().f_111792_.f_111755_.z;
            depthOffset += 50f;
            poseStack.m_85836_();
            // Adding 8*scale puts the origin at the middle of the 16-pixel slot, so x 20 at scale
            // 2 gives 36; z is pushed forward by 100 plus depthOffset.
            poseStack.m_252880_(x + 8f * scale, y + 8f * scale, 100f + depthOffset);
            // Y is flipped before the 16*scale scale is applied, so the model is drawn upright in
            // screen space, where y grows downward.
            poseStack.m_252931_(new Matrix4f().scaling(1.0F, -1.0F, 1.0F));
            poseStack.m_85841_(16.0F * scale, 16.0F * scale, 16.0F * scale);
            // When r.m_7547_() is true, the spin is written into the model's own transform fields;
            // otherwise the same angle, Blaze3D.m_83640_() times 40, is applied as a rotation of
            // the pose.
            if (r.m_7547_())
            {
                r.m_7442_().f_111792_.f_111755_.y = (float)(Blaze3D.m_83640_() * 40.0D);
                if(is3D)
                {
                    r.m_7442_().f_111792_.f_111755_.x = 20;
                    r.m_7442_().f_111792_.f_111755_.z = 180;
                }
            }
            else {
                // The rotations compose in order: first the time-based spin about Axis.f_252436_,
                // then, with is3D, 20 degrees about Axis.f_252529_ and 180 degrees about
                // Axis.f_252403_.
                poseStack.m_252781_(Axis.f_252436_.m_252977_((float)Blaze3D.m_83640_() * 40.0F));
                if(is3D)
                {
                    poseStack.m_252781_(Axis.f_252529_.m_252977_(20F));
                    poseStack.m_252781_(Axis.f_252403_.m_252977_(180F));
                }
            }

            // The lighting switch comes in a pair, m_84930_ before the render and m_84931_ after
            // the flush, and only for models where m_7547_() is false.
            boolean needsFlatLighting = !r.m_7547_();
            if (needsFlatLighting) Lighting.m_84930_();

            // The item is written into the buffer source from m_91269_().m_110104_() and is not
            // drawn at once, which is why it is flushed explicitly below.
            renderer.m_115143_(item, ItemDisplayContext.GUI, false, poseStack, mc.m_91269_().m_110104_(), 15728880, OverlayTexture.f_118083_, r);

            // Flush the buffered item render with the depth test disabled
            RenderSystem.disableDepthTest();
            mc.m_91269_().m_110104_().m_109911_();
            // Depth testing is turned back on right after the flush, so later GUI draws keep their
            // normal depth handling.
            RenderSystem.enableDepthTest();
            if (needsFlatLighting) Lighting.m_84931_();

            poseStack.m_85849_();
            // Reapplies the model-view matrix after the pop; the saved rotations are then written
            // back so later users of the same BakedModel see its original transform.
            RenderSystem.applyModelViewMatrix();
            r.m_7442_().f_111792_.f_111755_.y = prevRotation;
            r.m_7442_().f_111792_.f_111755_.x = prevRotationX;
            r.m_7442_().f_111792_.f_111755_.z = prevRotationZ;
            depthOffset -= 50f;
        }
        // The hover box follows the drawn size: scale 1.5 gives d = 24.
        int d = (int)(16f * scale);
        if(isHovered(x, y, d, d, (int) mouseX, (int) mouseY))
            guiGraphics.m_280153_(Minecraft.m_91087_().f_91062_, item, (int)mouseX, (int)mouseY);
    }

    public static Component translate(String text)
    {
        return Component.m_237115_(text);
    }
    /**
     * Joins the parts with a dot and passes the result to Component.m_237115_ as the one-argument
     * form does, so base "menu" and text "title" become "menu.title".
     */
    public static Component translate(String base, String text) {return Component.m_237115_(base + '.' + text); }

    /**
     * Bounds are inclusive on all four sides, so a w of 16 accepts 17 columns, x through x + 16.
     */
    public static boolean isHovered(int x, int y, int w, int h, int mouseX, int mouseY) {
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    /**
     * Draws the texture region scaled about its own center. The translation is divided by scale
     * because it is applied after scaling: x 10, width 20 and scale 2 translate by 10 in scaled
     * space, which is 20 on screen, the region's center.
     */
    public static void blit(GuiGraphics guiGraphics, ResourceLocation texture, float x, float y, int textureX, int textureY, int texWidth, int texHeight, int desiredWidth, int desiredHeight, float scale) {
        PoseStack stack = guiGraphics.m_280168_();
        stack.m_85836_();
        stack.m_85841_(scale, scale, scale);
        stack.m_252880_((x + desiredWidth / 2f) / scale, (y + desiredHeight / 2f) / scale, 0);
        // Drawing at minus half the size centers the region on the translated origin; for odd
        // sizes integer division leaves it half a pixel off, so width 21 starts at -10.
        guiGraphics.m_280163_(texture, -(desiredWidth / 2), -(desiredHeight / 2), textureX, textureY, texWidth, texHeight, desiredWidth, desiredHeight);
        stack.m_85849_();
    }

    public static void renderCustomTooltip(GuiGraphics guiGraphics, Font font, List<? extends Component> components, int mouseX, int mouseY) {
        // Passes the same color for both border ends, which gives a uniform border.
        renderCustomTooltip(guiGraphics, font, components, mouseX, mouseY, 1610612991, 1610612991);
    }

    /**
     * Lays out a tooltip box beside the cursor, moves it left or up when it would cross the window
     * edge, then draws each line in white with shadow, 10 pixels apart. An empty list draws
     * nothing.
     */
    public static void renderCustomTooltip(GuiGraphics guiGraphics, Font font, List<? extends Component> components, int mouseX, int mouseY, int borderColorStart, int borderColorEnd) {
        if (!components.isEmpty())
        {
            int tooltipWidth = 0;

            for (Component component : components)
            {
                // The box width is that of the widest line as measured by font.m_92852_.
                int lineWidth = font.m_92852_(component);

                if (lineWidth > tooltipWidth)
                {
                    tooltipWidth = lineWidth;
                }
            }

            // Each line adds ten pixels: three lines give 10 + 2*10 = 30.
            int tooltipHeight = 10;

            if (components.size() > 1)
            {
                tooltipHeight += (components.size() - 1) * 10;
            }

            // The default position is 12 to the right of the cursor and 12 above it.
            int tooltipX = mouseX + 12;
            int tooltipY = mouseY - 12;
            int sw = Minecraft.m_91087_().m_91268_().m_85445_();
            int sh = Minecraft.m_91087_().m_91268_().m_85446_();

            // When the box runs past the right edge it jumps to the cursor's left: with mouseX
            // 300, width 100 and sw 350, tooltipX 312 becomes 312 - 128 = 184, so its right edge
            // sits 16 left of the cursor.
            if (tooltipX + tooltipWidth > sw)
            {
                tooltipX -= 28 + tooltipWidth;
            }

            // Vertical overflow is clamped, not flipped, which leaves 6 pixels below the box.
            if (tooltipY + tooltipHeight + 6 > sh)
            {
                tooltipY = sh - tooltipHeight - 6;
            }

            // The background is drawn at z 400 and the text pose is pushed to the same depth, so
            // the lines and the box share a layer; the pop afterwards removes that shift.
            TooltipRenderUtil.renderTooltipBackground(guiGraphics, tooltipX, tooltipY, tooltipWidth, tooltipHeight - 1, 400, -267386864, -267386864, borderColorStart, borderColorEnd);

            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(0, 0, 400);

            int textColor = 0xffffff;

            for (int lineIndex = 0; lineIndex < components.size(); ++lineIndex)
            {
                Component component = components.get(lineIndex);

                guiGraphics.m_280614_(font, component, tooltipX, tooltipY, textColor, true);

                if (lineIndex + 1 < components.size())
                {
                    tooltipY += 10;
                }
            }

            guiGraphics.m_280168_().m_85849_();
        }
    }

    /**
     * Picks an object by time: Blaze3D.m_83640_() times 20 is truncated to a long, divided by
     * objectDelay and taken modulo the count. A value of 2.25 gives 45; with objectDelay 10 and
     * three objects, 45 / 10 = 4 and 4 % 3 = 1, which returns the second object.
     */
    public static Object getObjectByTime(int objectDelay, Object... objects) {
        // A null or empty array or a non-positive delay throws, which also keeps the division and
        // modulo below away from zero.
        if (objects == null || objects.length == 0 || objectDelay <= 0) {
            throw new IllegalArgumentException("Objects array must not be empty.");
        }
        long gameTime = (long)(Blaze3D.m_83640_() * 20.0);
        int index = (int)((gameTime / objectDelay) % objects.length);

        return objects[index];
    }

    public static void createWavyLine(ParticleContainer container, Vec2 start, Vec2 end, int currentTime, int maxDuration, double particlesPerBlock, double amplitude, long seed, Color color) {
        // progress is the fraction of the path that is shown, capped at 1 once currentTime reaches
        // maxDuration.
        double progress = Math.min(1.0, (double) currentTime / maxDuration);
        // The seed makes the path the same on every call, so as progress grows each call adds the
        // same leading points plus more: 26 points at progress 0.5 add the first 13.
        List<Vec2> linePoints = generateGuiSmoothSpiralLine(start, end, particlesPerBlock, amplitude, seed);

        int limit = (int) (linePoints.size() * progress);
        for (int i = 0; i < limit; i++) {
            Vec2 point = linePoints.get(i);
            // Particles are created at the exact path points with zero velocity.
            container.addParticle(new ScreenGlowingParticle(point.f_82470_, point.f_82471_, 0f, 0f, 0.3f, 2, 2f, color));
        }
    }

    /**
     * Builds the path as start, then particleCount - 1 inner points evenly spaced along the
     * segment and pushed off it by a circular offset, then end. Length 50 at 0.5 per unit gives
     * particleCount 25 and 26 points in all; a particleCount of 0 or 1 yields only start and end.
     */
    private static List<Vec2> generateGuiSmoothSpiralLine(Vec2 start, Vec2 end, double particlesPerBlock, double baseAmplitude, long seed) {
        Random random = new Random(seed);
        List<Vec2> points = new ArrayList<>();

        Vec2 direction = new Vec2(end.f_82470_ - start.f_82470_, end.f_82471_ - start.f_82471_);
        double length = Math.sqrt(direction.f_82470_ * direction.f_82470_ + direction.f_82471_ * direction.f_82471_);
        Vec2 normalizedDirection = new Vec2((float) (direction.f_82470_ / length), (float) (direction.f_82471_ / length));

        // The seeded multiplier lies in [0.5, 2.0), so the amplitude actually used ranges from
        // half of baseAmplitude up to nearly double it.
        double randomAmplitudeMultiplier = 0.5 + (random.nextFloat() * 1.5);
        double amplitude = baseAmplitude * randomAmplitudeMultiplier;

        int particleCount = (int) (length * particlesPerBlock);

        points.add(start);
        for (int i = 1; i < particleCount; i++) {
            double t = i / (double) particleCount;
            // The smoothStep envelope is zero at both ends, so the displaced points rejoin the
            // straight segment at start and end.
            double localAmplitude = amplitude * smoothStep(t);
            Vec2 pointOnLine = new Vec2(
                    (float) (start.f_82470_ + normalizedDirection.f_82470_ * t * length),
                    (float) (start.f_82471_ + normalizedDirection.f_82471_ * t * length)
            );

            Vec2 offset = generateGuiSpiralOffset(t, localAmplitude);
            Vec2 finalPoint = new Vec2(
                    pointOnLine.f_82470_ + offset.f_82470_,
                    pointOnLine.f_82471_ + offset.f_82471_
            );

            points.add(finalPoint);
        }
        points.add(end);
        return points;
    }

    /**
     * Offset on a circle of radius amplitude, one full turn along the line: t 0.25 gives
     * (amplitude, 0) and t 0.5 gives (0, -amplitude).
     */
    private static Vec2 generateGuiSpiralOffset(double t, double amplitude) {
        double angle = t * Math.PI * 2;
        double offsetX = Math.sin(angle) * amplitude;
        double offsetY = Math.cos(angle) * amplitude;

        return new Vec2((float) offsetX, (float) offsetY);
    }

    /**
     * Parabolic envelope 4t(1 - t): 0 at t 0 and t 1, 0.75 at t 0.25, and a peak of 1 at t 0.5.
     */
    private static double smoothStep(double t) {
        return (t * (1 - t)) * 4;
    }

    /**
     * Nine-slice border from a 19 by 19 texture: the 9-pixel corners are copied as they are, and
     * the single row and column at index 9 are stretched to fill the edges and the middle. The
     * total drawn size is middleWidth + 18 by middleHeight + 18, and the right and bottom pieces
     * take their source from offset 10.
     */
    public static void drawBorderTexture(GuiGraphics guiGraphics, ResourceLocation texture, int x, int y, int middleWidth, int middleHeight) {
        // Resets the shader color so an earlier tint does not carry into the border.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        int upper_lower_size = 9;
        int texture_size = 19;
        // Draw the top-left corner
        guiGraphics.m_280411_(texture, x, y, upper_lower_size, upper_lower_size, 0, 0, upper_lower_size, upper_lower_size, texture_size, texture_size);

        // Draw the top edge
        guiGraphics.m_280411_(texture, x + upper_lower_size, y, middleWidth, upper_lower_size, upper_lower_size, 0, 1, upper_lower_size, texture_size, texture_size);

        // Draw the top-right corner
        guiGraphics.m_280411_(texture, x + upper_lower_size + middleWidth, y, upper_lower_size, upper_lower_size, upper_lower_size + 1, 0, upper_lower_size, upper_lower_size, texture_size, texture_size);

        // Draw the left edge
        guiGraphics.m_280411_(texture, x, y + upper_lower_size, upper_lower_size, middleHeight, 0, upper_lower_size, upper_lower_size, 1, texture_size, texture_size);

        // Draw the right edge
        guiGraphics.m_280411_(texture, x + middleWidth + upper_lower_size, y + upper_lower_size, upper_lower_size, middleHeight, upper_lower_size + 1, upper_lower_size, upper_lower_size, 1, texture_size, texture_size);

        // Draw the middle part
        guiGraphics.m_280411_(texture, x + upper_lower_size, y + upper_lower_size, middleWidth, middleHeight, upper_lower_size, upper_lower_size, 1, 1, texture_size, texture_size);

        // Draw the bottom-left corner
        guiGraphics.m_280411_(texture, x, y + middleHeight + upper_lower_size, upper_lower_size, upper_lower_size, 0, upper_lower_size + 1, upper_lower_size, upper_lower_size, texture_size, texture_size);

        // Draw the bottom edge
        guiGraphics.m_280411_(texture, x + upper_lower_size, y + middleHeight + upper_lower_size, middleWidth, upper_lower_size, upper_lower_size, upper_lower_size + 1, 1, upper_lower_size, texture_size, texture_size);

        // Draw the bottom-right corner
        guiGraphics.m_280411_(texture, x + upper_lower_size + middleWidth, y + upper_lower_size + middleHeight, upper_lower_size, upper_lower_size, upper_lower_size + 1, upper_lower_size + 1, upper_lower_size, upper_lower_size, texture_size, texture_size);
    }

    /**
     * Adds particleCount particles at even steps t = i / particleCount from start toward end, so
     * end itself is never reached. Each particle gets a Gaussian position jitter scaled by spread
     * times particleSpeedMinMax and a Gaussian velocity scaled by particleSpeed, drawn from an
     * unseeded Random, so the result differs on every call.
     */
    public static void drawParticleLine(
            ParticleContainer container, Vec2 start, Vec2 end,
            int particleCount, float particleSpeed, float particleSpeedMinMax, float spread, Color color
    ) {
        float dx = end.f_82470_ - start.f_82470_;
        float dy = end.f_82471_ - start.f_82471_;
        var rand = new Random();

        for (int i = 0; i < particleCount; i++) {
            double t = i / (double) particleCount;
            float baseX = (float) (start.f_82470_ + dx * t);
            float baseY = (float) (start.f_82471_ + dy * t);

            float offsetX = (float) (rand.nextGaussian() * spread * particleSpeedMinMax);  // Spostamento X
            float offsetY = (float) (rand.nextGaussian() * spread * particleSpeedMinMax);  // Spostamento Y

            float x = baseX + offsetX;
            float y = baseY + offsetY;

            float vx = (float) (rand.nextGaussian() * particleSpeed);
            float vy = (float) (rand.nextGaussian() * particleSpeed);

            container.addParticle(new ScreenGlowingParticle(x, y, vx, vy, 0.3f, 40, 2f, color));
        }
    }

    /**
     * Emits a burst around (tx, ty) aimed at the mouse: the unit vector toward (mouseX, mouseY) is
     * scaled by velocityFactor, and each component gets Gaussian noise with standard deviation
     * 0.1. Start positions scatter around (tx, ty) with standard deviation spread.
     */
    public static void addParticles(ParticleContainer container, float tx, float ty, float mouseX, float mouseY,
                                            int maxParticles, float velocityFactor, float spread, int lifetime, float initialSize,
                                            Color color) {
        float dx = mouseX - tx;
        float dy = mouseY - ty;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);

        float normX = dx / distance;
        float normY = dy / distance;

        // Aggiungi particelle
        Random random = new Random();
        for (int i = 0; i < maxParticles; i++) {
            // Posizioni randomiche attorno al punto iniziale
            float offsetX = (float) (random.nextGaussian() * spread);
            float offsetY = (float) (random.nextGaussian() * spread);

            float startX = tx + offsetX;
            float startY = ty + offsetY;

            // Direzione con variazioni casuali
            float velX = normX * velocityFactor + (float) (random.nextGaussian() * 0.1f);
            float velY = normY * velocityFactor + (float) (random.nextGaussian() * 0.1f);

            // Aggiungi la particella al container
            container.addParticle(new ScreenGlowingParticle(startX, startY, velX, velY, initialSize, lifetime, 0.025F, color));
        }
    }

    /**
     * Draws one textured quad with a shader alpha while the depth test and depth writes are off;
     * afterwards it turns depth back on and resets the shader color to opaque white so later draws
     * are not faded.
     */
    private void blitWithAlpha(Matrix4f matrix, int x, int y, int z, int u, int v, int width, int height, int textureWidth, int textureHeight, float alpha) {
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.defaultBlendFunc();

        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);

        BufferBuilder bufferbuilder = Tesselator.m_85913_().m_85915_();
        bufferbuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);

        // The vertices go bottom-left, bottom-right, top-right, top-left, each with a UV equal to
        // its pixel position divided by the texture size, so u 16 on a width of 64 gives 0.25.
        bufferbuilder.m_252986_(matrix, (float)x, (float)(y + height), (float)z).m_7421_((float)u / (float)textureWidth, (float)(v + height) / (float)textureHeight).m_5752_();
        bufferbuilder.m_252986_(matrix, (float)(x + width), (float)(y + height), (float)z).m_7421_((float)(u + width) / (float)textureWidth, (float)(v + height) / (float)textureHeight).m_5752_();
        bufferbuilder.m_252986_(matrix, (float)(x + width), (float)y, (float)z).m_7421_((float)(u + width) / (float)textureWidth, (float)v / (float)textureHeight).m_5752_();
        bufferbuilder.m_252986_(matrix, (float)x, (float)y, (float)z).m_7421_((float)u / (float)textureWidth, (float)v / (float)textureHeight).m_5752_();

        BufferUploader.m_231202_(bufferbuilder.m_231175_());

        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
