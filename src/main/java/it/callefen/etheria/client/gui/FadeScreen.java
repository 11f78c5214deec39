/*
 * Full-screen overlay that fades a coloured background in, holds it with centred white text, then
 * fades out and closes itself. m_86600_ drives three stages (0 fading in, 1 holding for time
 * calls, 2 fading out) by updating alpha for the background and alpha2 for the text, and m_88315_
 * only draws with those values.
 */
package it.callefen.etheria.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;

import org.jetbrains.annotations.NotNull;

public class FadeScreen extends Screen {

    private final String text;
    private final int time;
    private final int fade;
    private final int color;
    private float alpha = 0.0f;
    private float alpha2 = 0.0f;
    private int stage = 0;
    private int tickCount = 0;

    public FadeScreen(String text, int time, int fade, int color) {
        super(Component.m_237119_());
        this.text = text;
        this.time = time;
        this.fade = fade;
        this.color = color;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // A color of -1 closes the screen as soon as it is drawn.
        if (color == -1) {
            Minecraft.m_91087_().m_91152_(null);
        }

        // --- RENDERIZZAZIONE DELLO SFONDO ---
        if (alpha > 0) {
            // Calcola il canale Alpha (0-255) e deallo in alto, mantenendo l'RGB del colore
            int colorWithAlpha = ((int)(alpha * 255.0F) << 24) | (color & 0xFFFFFF);

            // With alpha 0.5 and color 0x112233, the fill colour is 0x7F112233.
            guiGraphics.m_285944_(RenderType.m_285907_(), 0, 0, this.f_96543_, this.f_96544_, colorWithAlpha);
        }

        // Testo bianco
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha2);

        final Font font = Minecraft.m_91087_().f_91062_;
        guiGraphics.m_280137_(
                font,
                this.text,
                this.f_96543_ / 2,
                this.f_96544_ / 2 - Minecraft.m_91087_().f_91062_.f_92710_,
                TextColor.m_131270_(ChatFormatting.WHITE).m_131265_()
        );

        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f); // Reset a bianco puro
    }

    @Override
    public void m_86600_() {
        // Stages fall through within one call: reaching stage 1 here also runs the stage 1 block
        // below in the same call, so the hold count starts at once. With fade 20, alpha climbs
        // 0.05 per call and reaches 1 after about 20 calls.
        if (this.stage == 0) {
            // With fade 0, the background is shown at full opacity at once.
            if (this.fade != 0) {
                float deltaAlpha = 1.0f / this.fade;
                this.alpha += deltaAlpha;
            } else {
                this.alpha = 1.0f;
            }
            if (this.alpha >= 1.0f) {
                this.stage = 1;
                this.alpha = 1.0f;
            }
        }

        // Text fades in only after the background passes 0.4 and can overshoot 1 by one step. This
        // block also runs in stage 2, where alpha2 falls by a net 1.2/fade per call while alpha is
        // at least 0.4.
        if (this.alpha >= 0.4 && alpha2 <= 1.f) {
            float deltaAlpha = 0.8f / this.fade;
            this.alpha2 += deltaAlpha;
        }

        if (this.stage == 1) {
            tickCount++;
            // tickCount is already 1 on the first check. A time of 0 or below ends stage 1 at
            // once.
            if (tickCount >= this.time) {
                this.stage = 2;
            }
            this.alpha = 1.0f;
        }

        if (this.stage == 2) {
            if (this.fade != 0) {
                float deltaAlpha = 1.0f / this.fade;

                // The background waits until the text is half faded before it starts dropping.
                if(alpha2 <= 0.5) this.alpha -= deltaAlpha;
                this.alpha2 -= deltaAlpha * 2f;
            }
            if (this.fade == 0 || this.alpha <= 0.0f) {
                Minecraft.m_91087_().m_91152_(null);
            }
        }
    }
}
