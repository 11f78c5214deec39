/*
 * Draws the player's enigma level as a vertical bar at the right edge of the screen and tints the
 * whole screen once the level reaches 90. The shown value eases toward the capability's value
 * across calls through the static displayedEnigma. The fill is a hand-built textured quad whose
 * colour pulses, and the frame texture is drawn over it.
 */
package it.callefen.etheria.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.callefen.etheria.capability.EntityCapability;
import it.callefen.etheria.config.EtheriaConfig;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.utils.ColorUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class EnigmaHud {

    private static float displayedEnigma = 0.0f;
    private static final ResourceLocation BAR_FILL = new ResourceLocation("etheria", "textures/gui/enigma_bar_fill.png");
    private static final ResourceLocation BAR_BG = new ResourceLocation("etheria", "textures/gui/enigma_bar.png");

    public static void render(GuiGraphics guiGraphics, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        mc.f_91074_.getCapability(CapabilityRegistry.ENTITY).ifPresent(capability -> {
            EntityCapability data = (EntityCapability) capability;
            int actualEnigma = data.getEnigma();

            // Lerp fisso e lento
            float lerpSpeed = 0.02f;
            // Each call closes 2% of the remaining gap, so the easing speed depends on how often
            // render runs: moving from 0 toward 50, the shown value goes 1.0, then 1.98, and it
            // snaps to the exact value once the gap is within 0.0001.
            if (Math.abs(displayedEnigma - actualEnigma) > 0.0001f) {
                displayedEnigma += (actualEnigma - displayedEnigma) * lerpSpeed;
            } else {
                displayedEnigma = actualEnigma;
            }

            // Nothing is drawn once the shown level has faded below 0.1 and the real one is zero
            // or less.
            if (displayedEnigma < 0.1f && actualEnigma <= 0) return;

            // The configured opacity is read as a percentage; at 0 the bar is skipped, but the
            // high-level tint below still applies.
            int opacity = EtheriaConfig.CLIENT.enigmaBarOpacity.get();
            if (opacity > 0) {
                int x = width - 28;
                int y = height / 2 - 32;
                float maxFillHeight = 59.0f;
                // The fill grows upward from the bottom: at 50 the fill is 29.5 pixels tall and
                // starts 29.5 below the top inset, and v begins at that same offset so the
                // matching lower rows of the texture are sampled.
                float currentFillHeight = maxFillHeight * (displayedEnigma / 100.0f);
                float emptySpace = maxFillHeight - currentFillHeight;
                float barAlpha = opacity / 100.0f;

                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, barAlpha);

                // Riempimento con mappatura esatta delle altezze
                renderWaveBuffer(guiGraphics, BAR_FILL, x + 2.5f, y + 3 + emptySpace, 12.0f, currentFillHeight, 0.0f, emptySpace, 12.0f, maxFillHeight, 12, 59);

                // Cornice
                guiGraphics.m_280163_(BAR_BG, x - 3, y, 0.0f, 0.0f, 18, 65, 18, 65);

                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
                RenderSystem.disableBlend();
            }

            if (displayedEnigma >= 90.0f) {
                // Tint alpha rises from 0 at 90 to 0.5 at 100, for example 0.25 at 95.
                float alpha = ((displayedEnigma - 90.0f) / 10.0f) * 0.5f;
                guiGraphics.m_280509_(0, 0, width, height, ColorUtils.toARGB(alpha, 0.1f, 0.0f, 0.1f));
            }
        });
    }

    private static void renderWaveBuffer(GuiGraphics guiGraphics, ResourceLocation texture, float x, float y, float w, float h, float u, float v, float regionW, float regionH, int texW, int texH) {
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShader(GameRenderer::m_172820_);

        Matrix4f matrix = guiGraphics.m_280168_().m_85850_().m_252922_();
        BufferBuilder bufferbuilder = Tesselator.m_85913_().m_85915_();

        // UVs are divided by the texture size, so with v equal to emptySpace and h equal to the
        // fill height, maxV is 59 / 59 = 1.
        float minU = u / texW;
        float maxU = (u + regionW) / texW;
        float minV = v / texH;
        float maxV = (v + h) / texH;

        // Ciclo lento di 2.5 secondi
        float time = (System.currentTimeMillis() % 2500) / 2500.0f * (float)Math.PI * 2.0f;
        float pulseTop = 0.75f + Mth.m_14031_(time) * 0.15f;
        float pulseBottom = 0.75f + Mth.m_14031_(time + 1.25f) * 0.15f;

        bufferbuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        // Corners go bottom-left, bottom-right, top-right, top-left, and green is scaled by 0.8 in
        // both edge colours.
        bufferbuilder.m_252986_(matrix, x, y + h, 0.0f).m_7421_(minU, maxV).m_85950_(pulseBottom, pulseBottom * 0.8f, pulseBottom, 1.0f).m_5752_();
        bufferbuilder.m_252986_(matrix, x + w, y + h, 0.0f).m_7421_(maxU, maxV).m_85950_(pulseBottom, pulseBottom * 0.8f, pulseBottom, 1.0f).m_5752_();
        bufferbuilder.m_252986_(matrix, x + w, y, 0.0f).m_7421_(maxU, minV).m_85950_(pulseTop, pulseTop * 0.8f, pulseTop, 1.0f).m_5752_();
        bufferbuilder.m_252986_(matrix, x, y, 0.0f).m_7421_(minU, minV).m_85950_(pulseTop, pulseTop * 0.8f, pulseTop, 1.0f).m_5752_();

        BufferUploader.m_231202_(bufferbuilder.m_231175_());
    }
}
