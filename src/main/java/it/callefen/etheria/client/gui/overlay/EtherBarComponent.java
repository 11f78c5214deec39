/*
 * Draws an optional text label above a thin Ether-coloured gradient progress bar. The caller
 * either passes the label and fraction, or uses the int constructor, which builds an "ether/max
 * Ether" label and its ratio. getWidth, getHeight and render each check for an empty label, which
 * drops the text row and shrinks the height from 14 to 5.
 */
package it.callefen.etheria.client.gui.overlay;

import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EtherBarComponent extends OverlayComponent {
    public Component text;
    public float progress;

    /**
     * The gradient's start and end colours come from the ETHER element and are fixed when the
     * instance is built.
     */
    private final int barColor = ElementsUtils.getColorByElement(Element.ETHER).getRGB();
    private final int barColorEnd = ElementsUtils.getEndColorByElement(Element.ETHER).getRGB();

    public EtherBarComponent(Component text, float progress) {
        this.text = text;
        this.progress = progress;
    }

    public EtherBarComponent(int ether, int maxEther) {
        this.text = Component.m_237113_(ether + "/" + maxEther + " Ether");
        // Example: 45 of 90 gives 0.5, which is in 0..1 whenever ether does not exceed maxEther.
        this.progress = (float) ether / maxEther;
    }

    @Override
    public int getWidth(Font font) {
        int tw = text.getString().isEmpty() ? 0 : font.m_92852_(text);
        // The width is at least 90 px, so the bar stays usable with short text or none.
        return Math.max(tw, 90);
    }

    @Override
    public int getHeight() {
        return text.getString().isEmpty() ? 5 : 14;
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y, int maxW, int color) {
        int barY = y;
        if (!text.getString().isEmpty()) {
            graphics.m_280614_(Minecraft.m_91087_().f_91062_, text, x, y, color, true);
            barY += 9;
        }
        // The bar starts 1 px left of the text origin.
        x -= 1;

        int barH = 5;
        graphics.m_280509_(x, barY, x + maxW, barY + barH, 0xFF14121E); // фон
        graphics.m_280509_(x, barY, x + maxW, barY + 1, 0xFF28263D); // границы
        graphics.m_280509_(x, barY + barH - 1, x + maxW, barY + barH, 0xFF28263D);
        graphics.m_280509_(x, barY, x + 1, barY + barH, 0xFF28263D);
        graphics.m_280509_(x + maxW -1 , barY, x + maxW, barY + barH, 0xFF28263D);

        // The fill covers the interior inside the 1 px border: maxW 92 and progress 0.5 give 90 *
        // 0.5 = 45 px. The value is truncated, so a very small progress gives 0, and the check
        // below then draws nothing.
        int fillW = (int) ((maxW-2) * progress);
        if (fillW > 0) {
            graphics.m_280024_(x + 1, barY + 1, x +1+ fillW, barY + barH - 1, barColor, barColorEnd);
        }
    }
}
