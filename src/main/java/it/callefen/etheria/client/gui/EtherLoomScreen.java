/*
 * Plays a timed reveal animation for one item obtained from a loom roll, driven by wall-clock
 * milliseconds since startTime rather than by game ticks. Each frame, the draw override turns that
 * time into elapsed seconds and calls the private helpers in a fixed back-to-front order: backdrop
 * and planet, flash, sparks, shockwave, flare, circles and dragon effect, the item, then the
 * banner. The constructor and setRollData reset the same state, so one instance can replay for
 * successive rolls. Input only pulls the timeline forward, and closing is ignored until 750 ms
 * have passed.
 */
package it.callefen.etheria.client.gui;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.etheria.client.gui.base.ICustomScaledGui;
import it.callefen.etheria.client.utils.GuiUtils;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.magic.loom.EtherLoomManager;
import it.callefen.etheria.magic.loom.data.LoomType;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.C2SPacket;
import it.callefen.etheria.utils.RenderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

@OnlyIn(Dist.CLIENT)
public class EtherLoomScreen extends Screen implements ICustomScaledGui {
    /**
     * Cached client instance, used for the scaled window size and the font in the draw and banner
     * code.
     */
    private static final Minecraft MC = Minecraft.m_91087_();

    /**
     * Defaults are replaced by both entry points; an empty stack makes the draw override return
     * before painting anything.
     */
    private ItemStack currentStack = ItemStack.f_41583_;
    private LoomType currentRoll = LoomType.COMMON;
    /**
     * rollIndex and totalRolls are only shown in the bottom-right counter text.
     */
    private int rollIndex = 1;
    private int totalRolls = 1;
    /**
     * Wall-clock milliseconds; every phase timing below is measured from this value, so resetting
     * it restarts the whole animation.
     */
    private long startTime = 0L;

    /**
     * Rebuilt by initSparks on every new roll and mutated in place by renderSparks each frame.
     */
    private final List<GuiSpark> sparks = new ArrayList<>();

    /**
     * Fills in the roll and stamps the start time, so the animation starts from zero as soon as
     * the screen exists.
     */
    public EtherLoomScreen(ItemStack stack, LoomType roll, int index, int total) {
        super(Component.m_237119_());
        this.currentStack = stack;
        this.currentRoll = roll;
        this.rollIndex = index;
        this.totalRolls = total;
        this.startTime = System.currentTimeMillis();
        initSparks();
    }

    /**
     * Reuses an open screen for the next roll: same field writes as the constructor, including a
     * fresh start time and new sparks, so the sequence replays from the beginning.
     */
    public void setRollData(ItemStack stack, LoomType roll, int index, int total) {
        this.currentStack = stack;
        this.currentRoll = roll;
        this.rollIndex = index;
        this.totalRolls = total;
        this.startTime = System.currentTimeMillis();
        initSparks();
    }

    /**
     * Creates exactly 40 sparks from a new unseeded Random, so every roll gets a different layout.
     */
    private void initSparks() {
        sparks.clear();
        Random rnd = new Random();
        for (int i = 0; i < 40; i++) {
            sparks.add(new GuiSpark(rnd));
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Any mouse button skips ahead, and the click is still passed on to the superclass
        // handler.
        skipToReveal();
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // These two key codes are consumed after skipping; every other key goes to the superclass.
        if (keyCode == 32 || keyCode == 257) {
            skipToReveal();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void skipToReveal() {
        // Moves startTime back so that the animation jumps to 0.38s elapsed,
        // just past the 0.35s reveal point.
        long now = System.currentTimeMillis();
        if (now - startTime < 380L) { // Only skip if we are early in the animation sequence
            // Example: a skip at 100 ms sets startTime to now minus 380, so elapsed reads 0.38 s;
            // a skip at 500 ms changes nothing, so repeated input never rewinds the animation.
            this.startTime = now - 380L;
        }
    }

    /**
     * Static helper that paints a vertical gradient box with two one-pixel rectangular borders,
     * the inner one inset by 2 pixels; bgAlpha is shifted into the top byte, so it must stay
     * within 0 to 255.
     */
    public static void drawOverlayFrame(GuiGraphics gfx, int x, int y, int w, int h, int bgAlpha, int outerColor, int innerColor) {
        int bgTop = (bgAlpha << 24) | 0x0F0E18;
        int bgBottom = (bgAlpha << 24) | 0x1A1829;
        gfx.m_280024_(x, y, x + w, y + h, bgTop, bgBottom);

        // The side strips run from y + 1 to y + h - 1 so corner pixels are not painted twice,
        // which keeps translucent border colors even.
        gfx.m_280509_(x, y, x + w, y + 1, outerColor);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, outerColor);
        gfx.m_280509_(x, y + 1, x + 1, y + h - 1, outerColor);
        gfx.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, outerColor);

        // Inner border, inset 2 pixels from the outer one, built the same way with non-overlapping
        // corners.
        gfx.m_280509_(x + 2, y + 2, x + w - 2, y + 3, innerColor);
        gfx.m_280509_(x + 2, y + h - 3, x + w - 2, y + h - 2, innerColor);
        gfx.m_280509_(x + 2, y + 2, x + 3, y + h - 2, innerColor);
        gfx.m_280509_(x + w - 3, y + 2, x + w - 2, y + h - 2, innerColor);
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Nothing at all is drawn for an empty stack, not even the background dimmer.
        if (this.currentStack.m_41619_()) return;

        // Elapsed seconds as a float; all phase windows below compare against this value.
        float elapsed = (System.currentTimeMillis() - startTime) / 1000.0f;

        // Roll color looked up by the enum constant's name; r, g and b are scaled to 0..1 for the
        // vertex color calls.
        java.awt.Color rollColor = EtherLoomManager.getRollColor(this.currentRoll.name());
        float r = rollColor.getRed() / 255.0f;
        float g = rollColor.getGreen() / 255.0f;
        float b = rollColor.getBlue() / 255.0f;

        PoseStack poseStack = guiGraphics.m_280168_();
        Window window = MC.m_91268_();
        // Center taken from the scaled window size; the vertical center is lifted 28 pixels to
        // leave room for the bottom banner.
        int centerX = window.m_85445_() / 2;
        int centerY = window.m_85446_() / 2 - 28;

        // --- PHASE 1: BACKGROUND DIM & PLANET ---
        // Background Dimmer
        guiGraphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, 0xF805040B, 0xFE020104);

        // Planet drawn first so every later layer sits above it.
        renderPlanetBackground(guiGraphics, poseStack, centerX, centerY, elapsed);

        // --- PHASE 2: CINEMATIC FLASHES & ANAMORPHIC FLARE ---
        // Quick flash near impact time (~0.35s)
        float flashTime = Math.max(0, 1.0f - Math.abs(elapsed - 0.35f) / 0.22f);
        // flashTime is a triangle peaking at 0.35 s and reaching zero 0.22 s either side; e.g. at
        // 0.46 s it is 0.5, giving alpha 0.25 * 160 = 40.
        if (flashTime > 0) {
            int flashAlpha = (int) (flashTime * flashTime * 160);
            // Keeps the roll color's RGB and swaps in the computed alpha byte.
            int flashColor = (flashAlpha << 24) | (rollColor.getRGB() & 0x00FFFFFF);
            guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, flashColor);
        }

        // Ascending GUI sparks
        renderSparks(poseStack, centerX, centerY, r, g, b, elapsed);

        // Expanding Shockwave Bloom on planet slam
        if (elapsed >= 0.28f && elapsed < 0.85f) {
            // Maps the 0.28 to 0.85 s window onto progress 0..1 for the ring.
            float shockProg = (elapsed - 0.28f) / 0.57f;
            renderExpandingShockwave(poseStack, centerX, centerY, shockProg, r, g, b);
        }

        // Anamorphic Horizontal Reveal Lens Flare (RPG Style!)
        if (elapsed >= 0.30f && elapsed < 0.70f) {
            // Flare progress runs 0..1 over 0.30 to 0.70 s; alpha fades quadratically, width grows
            // from 55 to 110 percent of the screen width, and height shrinks from 26 to 0.
            float flareProg = (elapsed - 0.30f) / 0.40f;
            float flareAlpha = (1.0f - flareProg) * (1.0f - flareProg);
            float flareWidth = window.m_85445_() * (0.55f + flareProg * 0.55f);
            renderAnamorphicFlare(poseStack, centerX, centerY, flareWidth, 26.0f * (1.0f - flareProg), r, g, b, flareAlpha);
        }

        // --- PHASE 3: MAGIC CIRCLES & DRAGON EFFECT ---
        float settleProg = Math.min(1.0f, Math.max(0, (elapsed - 0.35f) / 0.30f));
        // Sine bob of up to 4.5 pixels, shared by the circles, the dragon effect and the item so
        // they move together; at 0.25 s it is about -1.24.
        float floatOffset = (float) Math.sin((elapsed - 0.35f) * 2.8f) * 4.5f;

        // settleProg stays 0 until 0.35 s and reaches 1 at 0.65 s, so this block first appears at
        // the reveal.
        if (settleProg > 0.0f) {
            // Push and pop keep the bob translation from leaking into the layers drawn after.
            poseStack.m_85836_();
            poseStack.m_252880_(0, floatOffset, 0);
            // Inner ring of radius 65 turns at 18 degrees per second; the outer ring of radius 88
            // turns the other way at 10, and both fade in with settleProg.
            renderMagicCircle(poseStack, centerX, centerY, 65.0f, elapsed * 18.0f, r, g, b, settleProg * 0.8f);
            renderMagicCircle(poseStack, centerX, centerY, 88.0f, -elapsed * 10.0f, r, g, b, settleProg * 0.5f);
            poseStack.m_85849_();

            // Render Dragon Effect over the magic circles
            poseStack.m_85836_();
            poseStack.m_252880_(centerX, centerY + floatOffset, 120.0f); // 120.0f depth is high above planet's 30.0f
            // Size grows with settleProg up to 130; the last argument is the length of the stack's
            // hover name string.
            RenderUtils.renderDragonEffect(poseStack, guiGraphics.m_280091_(),
                    elapsed * 14.0f, partialTicks, 130.0f * settleProg, r, g, b, currentStack.m_41778_().length());
            poseStack.m_85849_();
        }

        // --- PHASE 4: THE ARTIFACT DROP REVEAL ---
        float itemEntry = Math.min(1.0f, Math.max(0, (elapsed - 0.25f) / 0.20f));
        float itemScale;
        // Before 0.25 s itemEntry is 0 and the scale is 0.4; a sine ease then rises to 3.8 at 0.45
        // s, e.g. 0.35 s gives 0.4 + 0.707 * 3.4, about 2.80.
        if (itemEntry < 1.0f) {
            itemScale = 0.4f + (float) Math.sin(itemEntry * Math.PI * 0.5) * 3.4f;
        } else {
            // Smooth scaling down to hover
            float bounce = Math.min(1.0f, (elapsed - 0.45f) / 0.22f);
            // This branch only runs once elapsed is at least 0.45 s, so bounce is never negative
            // and the scale settles from 3.8 to 3.2 by 0.67 s.
            itemScale = 3.8f - bounce * 0.6f;
        }

        poseStack.m_85836_();
        // z 200 puts the item above the circles, dragon effect and planet layers.
        poseStack.m_252880_(centerX, centerY + floatOffset, 200.0f);
        poseStack.m_85841_(itemScale, itemScale, itemScale);

        // Dark silhouette before the 0.35s reveal
        if (elapsed < 0.35f) {
            // Offsets of -8 center the 16-pixel item on the translated origin; helper translations
            // stay inside this push and pop.
            renderSilhouette(guiGraphics, currentStack, -8, -8);
        } else {
            // Reveal with Glamour Flashes
            float revealProgress = Math.min(1.0f, (elapsed - 0.35f) / 0.15f);
            // Glow strength ramps from 0 to 1 over the 0.15 s after the reveal.
            renderGlamourItem(guiGraphics, currentStack, -8, -8, revealProgress, rollColor);
        }
        poseStack.m_85849_();

        // --- PHASE 5: CUSTOM MACABRE BANNER UI ---
        if (settleProg > 0.05f) {
            // The banner appears once settleProg passes 0.05, i.e. after about 0.365 s, and fades
            // in with it.
            renderCustomOverlay(guiGraphics, poseStack, centerX, settleProg, rollColor);
        }
    }

    /**
     * Draws the same texture twice: a full layer, then a smaller black 40 percent layer on top,
     * both following the same scale and vertical float.
     */
    private void renderPlanetBackground(GuiGraphics guiGraphics, PoseStack poseStack, int cx, int cy, float elapsed) {
        // Entrance scaling for Planet
        float enterProg = Math.min(1.0f, elapsed / 0.35f);
        // Slow breathing factor of plus or minus 3 percent.
        float breathe = 1.0f + (float) Math.sin(elapsed * 2.2f) * 0.03f;

        // Scale pulse on planet impact
        float impactPulse = 0.0f;
        if (elapsed >= 0.32f && elapsed < 0.65f) {
            float p = (elapsed - 0.32f) / 0.33f;
            // Half-sine pulse peaking at plus 12 percent around 0.485 s and back to 0 at 0.65 s.
            impactPulse = (float) Math.sin(p * Math.PI) * 0.12f;
        }

        // Example: at 0 s the scale is 0.72 times breathe; after entry it is 0.82, plus the pulse,
        // times breathe.
        float planetScale = (0.72f + enterProg * 0.10f + impactPulse) * breathe;
        float planetY = cy + (float) Math.sin(elapsed * 1.6f) * 2.5f; // Vertical float

        // Opacity rises from 0.2 to 1.0 over the first 0.35 s.
        float planetAlpha = Math.min(1.0f, 0.2f + enterProg * 0.8f);
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        // The shader color tints and fades the texture, so it must be reset at the end.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, planetAlpha);

        poseStack.m_85836_();
        poseStack.m_252880_(cx, planetY, 30.0f);
        poseStack.m_85841_(planetScale, planetScale, 1.0f);

        // Draw base artifact texture
        guiGraphics.m_280163_(
                new net.minecraft.resources.ResourceLocation("etheria", "textures/gui/roll_item.png"),
                -130, -130, 0, 0, 260, 260, 260, 260);
        poseStack.m_85849_();

        // Draw a smaller dark shadow layer of the same texture
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(0f, 0f, 0f, 0.40f);
        poseStack.m_85836_();
        poseStack.m_252880_(cx, planetY, 45.0f);
        poseStack.m_85841_(planetScale * 0.62f, planetScale * 0.62f, 1.0f);
        guiGraphics.m_280163_(
                new net.minecraft.resources.ResourceLocation("etheria", "textures/gui/roll_item.png"),
                -130, -130, 0, 0, 260, 260, 260, 260);
        poseStack.m_85849_();

        // Restores white and the default blend state so the following draws are not tinted.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    /**
     * All sparks go in one quad batch with additive blending, so overlapping sparks brighten
     * instead of covering each other.
     */
    private void renderSparks(PoseStack poseStack, int cx, int cy, float r, float g, float b, float time) {
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.blendFunc(
                com.mojang.blaze3d.platform.GlStateManager.SourceFactor.SRC_ALPHA,
                com.mojang.blaze3d.platform.GlStateManager.DestFactor.ONE);
        com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.client.renderer.GameRenderer::m_172811_);
        com.mojang.blaze3d.vertex.Tesselator tesselator = com.mojang.blaze3d.vertex.Tesselator.m_85913_();
        com.mojang.blaze3d.vertex.BufferBuilder buf = tesselator.m_85915_();

        buf.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85815_);
        Matrix4f mat = poseStack.m_85850_().m_252922_();

        for (GuiSpark s : sparks) {
            // update moves each spark by a fixed step per call, so the distance covered depends on
            // how many frames are drawn.
            s.update(time);
            float sz = s.size;
            float px = cx + s.x;
            float py = cy + s.y;
            float a = s.alpha;

            // Each spark is a square of half-size sz, at z 60, around the screen center.
            buf.m_252986_(mat, px - sz, py - sz, 60).m_85950_(r, g, b, a).m_5752_();
            buf.m_252986_(mat, px - sz, py + sz, 60).m_85950_(r, g, b, a).m_5752_();
            buf.m_252986_(mat, px + sz, py + sz, 60).m_85950_(r, g, b, a).m_5752_();
            buf.m_252986_(mat, px + sz, py - sz, 60).m_85950_(r, g, b, a).m_5752_();
        }

        // Ending the batch draws all quads; the blend state is then reset for later layers.
        tesselator.m_85914_();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    /**
     * Example at progress 0.5: radius 25 + 120 = 145, alpha 0.25 * 0.9 = 0.225, thickness 7; at
     * 1.0 the ring reaches radius 265 and is invisible.
     */
    private void renderExpandingShockwave(PoseStack poseStack, int cx, int cy, float progress, float r, float g, float b) {
        float radius = 25.0f + progress * 240.0f;
        float alpha = (1.0f - progress) * (1.0f - progress) * 0.9f;
        float thickness = 10.0f * (1.0f - progress * 0.6f);

        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.blendFunc(
                com.mojang.blaze3d.platform.GlStateManager.SourceFactor.SRC_ALPHA,
                com.mojang.blaze3d.platform.GlStateManager.DestFactor.ONE);
        com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.client.renderer.GameRenderer::m_172811_);
        com.mojang.blaze3d.vertex.Tesselator tesselator = com.mojang.blaze3d.vertex.Tesselator.m_85913_();
        com.mojang.blaze3d.vertex.BufferBuilder buf = tesselator.m_85915_();

        buf.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85815_);
        Matrix4f mat = poseStack.m_85850_().m_252922_();

        // 48 segments around the circle, each drawn as two quads.
        int segments = 48;
        for (int i = 0; i < segments; i++) {
            double a1 = (i * Math.PI * 2.0) / segments;
            double a2 = ((i + 1) * Math.PI * 2.0) / segments;

            float cos1 = (float) Math.cos(a1);
            float sin1 = (float) Math.sin(a1);
            float cos2 = (float) Math.cos(a2);
            float sin2 = (float) Math.sin(a2);

            // Each quad runs from white at the ring radius to transparent roll color at the inner
            // or outer edge, giving a soft band 2 * thickness wide.
            float rIn = radius - thickness;
            float rOut = radius + thickness;

            // Inner edge (faded)
            buf.m_252986_(mat, cx + cos1 * rIn, cy + sin1 * rIn, 70).m_85950_(r, g, b, 0f).m_5752_();
            // Mid-ring (bright white center)
            buf.m_252986_(mat, cx + cos1 * radius, cy + sin1 * radius, 70).m_85950_(1f, 1f, 1f, alpha).m_5752_();
            buf.m_252986_(mat, cx + cos2 * radius, cy + sin2 * radius, 70).m_85950_(1f, 1f, 1f, alpha).m_5752_();
            buf.m_252986_(mat, cx + cos2 * rIn, cy + sin2 * rIn, 70).m_85950_(r, g, b, 0f).m_5752_();

            // Outer edge (colored, faded)
            buf.m_252986_(mat, cx + cos1 * radius, cy + sin1 * radius, 70).m_85950_(1f, 1f, 1f, alpha).m_5752_();
            buf.m_252986_(mat, cx + cos1 * rOut, cy + sin1 * rOut, 70).m_85950_(r, g, b, 0f).m_5752_();
            buf.m_252986_(mat, cx + cos2 * rOut, cy + sin2 * rOut, 70).m_85950_(r, g, b, 0f).m_5752_();
            buf.m_252986_(mat, cx + cos2 * radius, cy + sin2 * radius, 70).m_85950_(1f, 1f, 1f, alpha).m_5752_();
        }

        tesselator.m_85914_();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    private void renderAnamorphicFlare(PoseStack poseStack, int cx, int cy, float width, float height, float r, float g, float b, float alpha) {
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.blendFunc(
                com.mojang.blaze3d.platform.GlStateManager.SourceFactor.SRC_ALPHA,
                com.mojang.blaze3d.platform.GlStateManager.DestFactor.ONE);
        com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.client.renderer.GameRenderer::m_172811_);
        com.mojang.blaze3d.vertex.Tesselator tesselator = com.mojang.blaze3d.vertex.Tesselator.m_85913_();
        com.mojang.blaze3d.vertex.BufferBuilder buf = tesselator.m_85915_();

        buf.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85815_);
        Matrix4f mat = poseStack.m_85850_().m_252922_();

        // Half extents of the outer diamond; its horizontal tips are transparent and its vertical
        // tips carry alpha.
        float hw = width * 0.5f, hh = height * 0.5f;

        // Exterior colored faded starburst layer
        buf.m_252986_(mat, cx - hw, cy, 180).m_85950_(r, g, b, 0f).m_5752_();
        buf.m_252986_(mat, cx, cy - hh, 180).m_85950_(1f, 1f, 1f, alpha).m_5752_();
        buf.m_252986_(mat, cx + hw, cy, 180).m_85950_(r, g, b, 0f).m_5752_();
        buf.m_252986_(mat, cx, cy + hh, 180).m_85950_(1f, 1f, 1f, alpha).m_5752_();

        // Interior white, sharp core flare layer
        buf.m_252986_(mat, cx - hw * 0.5f, cy, 180).m_85950_(1f, 1f, 1f, 0f).m_5752_();
        buf.m_252986_(mat, cx, cy - hh * 0.3f, 180).m_85950_(1f, 1f, 1f, alpha).m_5752_();
        buf.m_252986_(mat, cx + hw * 0.5f, cy, 180).m_85950_(1f, 1f, 1f, 0f).m_5752_();
        buf.m_252986_(mat, cx, cy + hh * 0.3f, 180).m_85950_(1f, 1f, 1f, alpha).m_5752_();

        tesselator.m_85914_();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    /**
     * Thin dashed ring of width 2.4 pixels, rotated by angleDeg, drawn as one additive quad batch.
     */
    private void renderMagicCircle(PoseStack poseStack, int cx, int cy, float radius, float angleDeg, float r, float g, float b, float alpha) {
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.blendFunc(
                com.mojang.blaze3d.platform.GlStateManager.SourceFactor.SRC_ALPHA,
                com.mojang.blaze3d.platform.GlStateManager.DestFactor.ONE);
        com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.client.renderer.GameRenderer::m_172811_);
        com.mojang.blaze3d.vertex.Tesselator tesselator = com.mojang.blaze3d.vertex.Tesselator.m_85913_();
        com.mojang.blaze3d.vertex.BufferBuilder buf = tesselator.m_85915_();

        buf.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85815_);
        Matrix4f mat = poseStack.m_85850_().m_252922_();

        int segments = 40;
        double radOffset = Math.toRadians(angleDeg);
        for (int i = 0; i < segments; i++) {
            // Skips i = 0, 3, ..., 39, so 14 of the 40 segments are missing and 26 are drawn.
            if (i % 3 == 0) continue; // Gap pattern to draw complex inkwell glyph circles!

            double a1 = radOffset + (i * Math.PI * 2.0) / segments;
            // Each dash covers 0.7 of its segment, leaving a small gap after every dash as well.
            double a2 = radOffset + ((i + 0.7) * Math.PI * 2.0) / segments;

            float cos1 = (float) Math.cos(a1);
            float sin1 = (float) Math.sin(a1);
            float cos2 = (float) Math.cos(a2);
            float sin2 = (float) Math.sin(a2);

            float rIn = radius - 1.2f;
            float rOut = radius + 1.2f;

            buf.m_252986_(mat, cx + cos1 * rIn, cy + sin1 * rIn, 85).m_85950_(r, g, b, alpha).m_5752_();
            buf.m_252986_(mat, cx + cos1 * rOut, cy + sin1 * rOut, 85).m_85950_(r, g, b, alpha).m_5752_();
            buf.m_252986_(mat, cx + cos2 * rOut, cy + sin2 * rOut, 85).m_85950_(r, g, b, alpha).m_5752_();
            buf.m_252986_(mat, cx + cos2 * rIn, cy + sin2 * rIn, 85).m_85950_(r, g, b, alpha).m_5752_();
        }

        tesselator.m_85914_();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    /**
     * Translates the pose stack without a push or pop of its own, relying on the caller's push and
     * pop around the item.
     */
    private void renderSilhouette(GuiGraphics guiGraphics, ItemStack itemStack, int x, int y) {
        // Near-black silhouette
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(0.04f, 0.03f, 0.08f, 1.0f);
        // Moves the dark copy up in z; the -40 below then places the four offset rim copies
        // underneath it.
        guiGraphics.m_280168_().m_252880_(0, 0, 201);
        guiGraphics.m_280480_(itemStack, x, y);
        guiGraphics.m_280168_().m_252880_(0, 0, -40);

        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        // Purple, partly transparent copies shifted one pixel each way form a thin rim around the
        // dark shape.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(0.25f, 0.1f, 0.35f, 0.85f);
        guiGraphics.m_280480_(itemStack, x + 1, y);
        guiGraphics.m_280480_(itemStack, x - 1, y);
        guiGraphics.m_280480_(itemStack, x, y + 1);
        guiGraphics.m_280480_(itemStack, x, y - 1);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /**
     * Like the silhouette, it translates without its own push and pop and depends on the caller's.
     */
    private void renderGlamourItem(GuiGraphics guiGraphics, ItemStack itemStack, int x, int y, float revealProgress, java.awt.Color glowColor) {
        float r = glowColor.getRed() / 255.0f;
        float g = glowColor.getGreen() / 255.0f;
        float b = glowColor.getBlue() / 255.0f;

        guiGraphics.m_280168_().m_252880_(0, 0, 160);

        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.blendFunc(
                com.mojang.blaze3d.platform.GlStateManager.SourceFactor.SRC_ALPHA,
                com.mojang.blaze3d.platform.GlStateManager.DestFactor.ONE);
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(r, g, b, 0.7f * revealProgress);

        // Eight copies where the offsets' absolute values sum to 2: (plus or minus 2, 0), (0, plus
        // or minus 2) and the four diagonals (plus or minus 1, plus or minus 1).
        for (int ox = -2; ox <= 2; ox++) {
            for (int oy = -2; oy <= 2; oy++) {
                if (Math.abs(ox) + Math.abs(oy) == 2) {
                    guiGraphics.m_280480_(itemStack, x + ox, y + oy);
                }
            }
        }

        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // The plain item is drawn a further 45 in z, with white color and default blending, so it
        // sits above its glow.
        guiGraphics.m_280168_().m_252880_(0, 0, 45);
        guiGraphics.m_280480_(itemStack, x, y);

        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    /**
     * Banner of 240 by 48 pixels centered on cx, 58 pixels above the bottom edge, drawn at z 300
     * above every other layer.
     */
    private void renderCustomOverlay(GuiGraphics guiGraphics, PoseStack poseStack, int cx, float alpha, java.awt.Color rollColor) {
        int w = 240;
        int h = 48;
        int x = cx - w / 2;
        int y = this.f_96544_ - 58;

        int bgAlpha = (int)(alpha * 220.0f);
        int borderAlpha = (int)(alpha * 255.0f);

        int outerColor = (borderAlpha << 24) | (rollColor.getRGB() & 0x00FFFFFF);
        // The inner border uses 45 percent of each roll channel plus a lift, capped at 255; e.g. a
        // red channel of 200 gives 130.
        int innerR = Math.min(255, (int)(rollColor.getRed() * 0.45f + 40));
        int innerG = Math.min(255, (int)(rollColor.getGreen() * 0.45f + 40));
        int innerB = Math.min(255, (int)(rollColor.getBlue() * 0.45f + 55));
        int innerColor = (borderAlpha << 24) | (innerR << 16) | (innerG << 8) | innerB;

        poseStack.m_85836_();
        poseStack.m_252880_(0, 0, 300);

        drawOverlayFrame(guiGraphics, x, y, w, h, bgAlpha, outerColor, innerColor);

        // Square bracket characters are stripped from the display name before it is measured and
        // drawn.
        String name = this.currentStack.m_41611_().getString().replace("[", "").replace("]", "");
        int nameWidth = MC.f_91062_.m_92895_(name);
        int iconShift = 0;

        // For element items, an 8 by 8 cell of a 40 by 8 sheet goes left of the name; e.g. with
        // nameWidth 60 the icon is at cx - 36 and the text at cx - 24, leaving a 4-pixel gap.
        if (this.currentStack.m_41720_() instanceof IElementItem elementItem) {
            int xOff = switch (elementItem.getElement(this.currentStack)) {
                case AERO -> 24; case PYRO -> 16; case CRYO -> 8; case HYDRO -> 32; default -> 0;
            };
            iconShift = 12;
            guiGraphics.m_280163_(new net.minecraft.resources.ResourceLocation("etheria", "textures/gui/elements.png"),
                    cx - (nameWidth + iconShift) / 2, y + 10, xOff, 0, 8, 8, 40, 8);
        }

        GuiUtils.drawString(guiGraphics, MC.f_91062_, name, cx - (nameWidth - iconShift) / 2, y + 10, rollColor.getRGB(), true);

        // COMMON and any roll not listed get three stars.
        String stars = switch (this.currentRoll) {
            case MYTHIC -> "★★★★★★"; case LEGENDARY -> "★★★★★"; case EPIC -> "★★★★"; default -> "★★★";
        };
        // Gold for LEGENDARY and MYTHIC, pale lavender otherwise.
        int starColor = (this.currentRoll.equals(LoomType.LEGENDARY) || this.currentRoll.equals(LoomType.MYTHIC)) ?
                0xFFFFD700 : 0xFFE0E0FF;
        int starsWidth = MC.f_91062_.m_92895_(stars);
        GuiUtils.drawString(guiGraphics, MC.f_91062_, stars, cx - starsWidth / 2, y + 26, starColor, true);

        // Counter drawn 18 pixels from the right edge and 22 above the bottom.
        String counterText = "[ " + this.rollIndex + " / " + this.totalRolls + " ]";
        GuiUtils.drawString(guiGraphics, MC.f_91062_, counterText, this.f_96543_ - MC.f_91062_.m_92895_(counterText) - 18, this.f_96544_ - 22, 0x888899, true);

        poseStack.m_85849_();

    }

    @Override
    public int getScale() { return 3; }

    @Override
    public void m_7379_() {
        // Requests before 750 ms are ignored and the screen stays open; later ones send a packet
        // with an empty tag and id 2, then close through the superclass.
        if (System.currentTimeMillis() - startTime > 750) {
            Networking.sendToServer(new C2SPacket(new CompoundTag(), 2));
            super.m_7379_();
        }
    }

    @Override
    public boolean m_7043_() { return false; }

    // State of one ascending spark particle
    private static class GuiSpark {
        /**
         * x and y are offsets from the screen center; alpha is recomputed by each update from
         * baseAlpha and the height.
         */
        float x, y, vx, vy, size, baseAlpha, alpha, seed;
        GuiSpark(Random rnd) { reset(rnd); }
        /**
         * Ranges: x within plus or minus 140, y within plus or minus 100, vx within plus or minus
         * 8, vy from -14 to -42, size 1 to 3.4, baseAlpha 0.4 to 1.0.
         */
        void reset(Random rnd) {
            x = (rnd.nextFloat() - 0.5f) * 280.0f;
            y = (rnd.nextFloat() - 0.5f) * 200.0f;
            vx = (rnd.nextFloat() - 0.5f) * 16.0f;
            vy = -14.0f - rnd.nextFloat() * 28.0f;
            size = 1.0f + rnd.nextFloat() * 2.4f;
            baseAlpha = 0.4f + rnd.nextFloat() * 0.6f;
            seed = rnd.nextFloat() * 100.0f;
        }
        /**
         * Only y wraps; x, velocity, size and seed keep their values, so each spark repeats its
         * path with a different sideways drift.
         */
        void update(float time) {
            x += (float)Math.sin(time * 3.0f + seed) * 0.45f + vx * 0.02f;
            y += vy * 0.02f;
            alpha = Math.max(0.0f, baseAlpha * (1.0f - Math.abs(y) / 140.0f));
            // Example: a spark moving up past -140 returns to y 130, where its alpha is only 1/14
            // of baseAlpha, so it fades in as it climbs.
            if (y < -140.0f || alpha <= 0.0f) y = 130.0f;
        }
    }
}
