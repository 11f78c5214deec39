/*
 * Draws a keyboard hint: a bordered badge holding the key name, then a description that wraps to
 * the width the overlay passes in. getWidth reports the single-line width. getHeight(Font, int)
 * and render repeat the same badge and wrap arithmetic, so their constants must change together: 8
 * px badge padding, 5 px gap, 20 px minimum text width and a 9 + 2 px line pitch.
 */
package it.callefen.etheria.client.gui.overlay;

import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class ActionHintComponent extends OverlayComponent {
    private final String keyName;
    private final Component description;

    public ActionHintComponent(String keyName, Component description) {
        this.keyName = keyName;
        this.description = description;
    }

    @Override
    public int getWidth(Font font) {
        // Single-line width: the key's width plus a fixed 13 px for badge padding and spacing,
        // plus the unwrapped description.
        return font.m_92895_(keyName) + 13 + font.m_92852_(description);
    }

    @Override
    public int getHeight() {
        return 12;
    }

    @Override
    public int getHeight(Font font, int availableWidth) {
        // The badge is the key text plus 4 px on each side. The text column is what remains after
        // the badge and a 5 px gap, but never less than 20 px. Example: availableWidth 100 and a
        // 12 px key give a 20 px badge and 75 px for text.
        int keyBadgeW = font.m_92895_(keyName) + 8;
        int textAvailW = Math.max(20, availableWidth - keyBadgeW - 5);
        List<FormattedCharSequence> lines = font.m_92923_(description, textAvailW);
        // n lines of 9 px with 2 px between them, so 3 lines give 27 + 4 = 31. The result is at
        // least 13, so a one-line hint still clears the 12 px badge.
        int textH = lines.size() * 9 + (lines.size() - 1) * 2;
        return Math.max(12 + 1, textH);
    }

    @Override
    public void render(GuiGraphics gfx, int x, int y, int actualWidth, int color) {
        Font font = Minecraft.m_91087_().f_91062_;

        int keyW = font.m_92895_(keyName) + 8;
        int keyH = 12;

        // заливка плашки клавиши (полупрозрачная)
        gfx.m_280509_(x, y, x + keyW, y + keyH, 0x882A1B3D);

        // рамка плашки
        gfx.m_280509_(x, y, x + keyW, y + 1, 0xFFB980FF);
        // The border is four 1 px strips drawn over the fill. The left and right strips run from y
        // + 1 to y + keyH - 1, so the corners are painted once, by the top and bottom strips.
        gfx.m_280509_(x, y + keyH - 1, x + keyW, y + keyH, 0xFFB980FF);
        gfx.m_280509_(x, y + 1, x + 1, y + keyH - 1, 0xFFB980FF);
        gfx.m_280509_(x + keyW - 1, y + 1, x + keyW, y + keyH - 1, 0xFFB980FF);

        // название клавиши
        gfx.m_280056_(font, keyName, x + 4, y + 2, 0xFFEFE6FF, false);
        int textX = x + keyW + 5;
        // рисуем описание
        int textAvailW = Math.max(20, actualWidth - keyW - 5);
        List<FormattedCharSequence> lines = font.m_92923_(description, textAvailW);
        // Text starts 1 px below the badge top and moves down 11 px per line, the same pitch
        // getHeight(Font, int) uses.
        int lineY = y + 1;
        for (FormattedCharSequence line : lines) {
            gfx.m_280649_(font, line, textX, lineY, 0xFFD8D2E6, true);
            lineY += 9 + 2;
        }
    }
}
