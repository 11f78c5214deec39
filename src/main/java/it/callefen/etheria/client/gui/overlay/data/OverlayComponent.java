package it.callefen.etheria.client.gui.overlay.data;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Abstract representation for a single overlay fragment.
 */
public abstract class OverlayComponent {
    /** Horizontal padding. */
    public int padX = 0;
    /** Vertical padding. */
    public int padY = 0;

    /** Set padding values for the component and return itself for chaining. */
    public OverlayComponent padding(int padX, int padY) {
        // Returns this so calls can be chained, e.g. padding(2, 1) right after construction.
        this.padX = padX;
        this.padY = padY;
        return this;
    }


    public abstract int getWidth(Font font);

    public abstract int getHeight();

    /**
     * Height when the component is forced to wrap inside the provided width.
     * Defaults to {@link #getHeight()} for non-wrapping components.
     */
    public int getHeight(Font font, int maxWidth) {
        // The width is ignored here. Wrapping components override this so they match render, where
        // TextOverlayComponent treats width <= 0 as unwrapped.
        return getHeight();
    }

    public abstract void render(GuiGraphics gui, int x, int y, int width, int color);
}
