/*
 * Renders an Enigma counter as an element-styled "current/max Enigma" label above a textured
 * progress bar. The fill width comes from current/max. getWidth and getHeight report the fixed 91
 * px texture width and the label-plus-bar height.
 */
package it.callefen.etheria.client.gui.overlay;

import com.mojang.blaze3d.systems.RenderSystem;

import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class EnigmaBarComponent extends OverlayComponent {
    private final int current;
    private final int max;

    public EnigmaBarComponent(int current, int max) {
        this.current = current;
        this.max = max;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int x, int y, int width, int color) {
        // Текст Enigma
        String text = current + "/" + max + " Enigma";
        guiGraphics.m_280430_(
                Minecraft.m_91087_().f_91062_,
                ElementsUtils.getElementText(text, Element.ENIGMA),
                x + 1, y,
                color
        );
        // Значение в процентах
        float percentage = (float) current / max * 100f;

        // фон полосы
        RenderSystem.setShaderColor(0.65F, 0.65F, 0.65F, 1.0F);
        // The grey shader tint set just before this darkens the background texture. It is reset to
        // white before the progress line so the fill keeps its own colours.
        guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/widget/small_xp_background.png"),
                x, y + 9, 0, 0,
                91, 6,
                91, 6);
        //прогресс
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // The progress texture is 89x4, inset 1 px inside the 91x6 background. Its drawn width is
        // that percentage of 89, rounded up: 25% gives ceil(22.25) = 23 px, and any positive
        // fraction shows at least 1 px.
        guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/widget/small_xp_line.png"),
                x, y + 9 +1, 0, 0,
                (int) Math.ceil(percentage / 100f * 89),
                4,
                89,
                4);
    }

    @Override
    public int getWidth(Font font) {
        return 91;
    }

    @Override
    public int getHeight() {
        // 10 px for the label row and 6 px for the bar, which is drawn from y + 9 to y + 15.
        return 10 + 6;
    }
}
