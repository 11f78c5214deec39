// Replacement for JEI (mezz.jei.api, 1.20.1): mezz.jei.api.gui.drawable.IDrawable (something of a fixed size JEI draws; drawing does nothing here).
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

public interface IDrawable {

    int getWidth();

    int getHeight();

    default void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {
    }

    default void draw(GuiGraphics guiGraphics) {
        draw(guiGraphics, 0, 0);
    }
}
