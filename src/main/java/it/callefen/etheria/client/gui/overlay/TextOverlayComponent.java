/*
 * Draws a text component in the overlay, either as one unwrapped line or wrapped to a given width,
 * with 2 pixels between lines. getHeight(Font, int) wraps with the same font call and width as
 * render, so the height it reports matches what render draws.
 */
package it.callefen.etheria.client.gui.overlay;

import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class TextOverlayComponent extends OverlayComponent {
    private final Component text;
    private final int lineSpacing = 2;

    public TextOverlayComponent(Component text) {
        this.text = text;
    }

    @Override
    public void render(GuiGraphics gui, int x, int y, int width, int color) {
        Font font = Minecraft.m_91087_().f_91062_;
        // A width of zero or less turns off wrapping, and the whole text is drawn once at (x, y).
        if (width <= 0) {
            gui.m_280614_(font, text, x, y, color, true);
            return;
        }

        List<FormattedCharSequence> lines = font.m_92923_(text, width);
        int currentY = y;
        for (FormattedCharSequence line : lines) {
            gui.m_280649_(font, line, x, currentY, color, true);
            // Each following line starts at the font's height value plus lineSpacing below the
            // previous one.
            currentY += font.f_92710_ + lineSpacing;
        }
    }

    @Override
    public int getWidth(Font font) {
        return font.m_92852_(text);
    }

    @Override
    public int getHeight() {
        return 10; // Typical line height
    }

    @Override
    public int getHeight(Font font, int availableWidth) {
        // The fixed 10 returned by getHeight() is reused when there is no wrapping width or when
        // wrapping produces no lines.
        if (availableWidth <= 0) return 10;
        List<FormattedCharSequence> lines = font.m_92923_(text, availableWidth);
        if (lines.isEmpty()) return 10;
        // Spacing falls only between lines, so three lines with a font height of 9 give 3*9 + 2*2
        // = 31.
        return (lines.size() * font.f_92710_) + (lines.size() - 1) * lineSpacing;
    }
}
