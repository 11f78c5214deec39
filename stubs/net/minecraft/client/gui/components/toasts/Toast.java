// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.components.toasts.Toast (a notification shown at the top right; drawing does nothing).
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;

public interface Toast {
    /** Draws the toast; says whether it is still shown after timeSinceLastVisible ms. */
    Visibility m_7172_(GuiGraphics guiGraphics, ToastComponent toastComponent, long timeSinceLastVisible);

    default int m_7828_() { return 160; }

    default int m_94899_() { return 32; }

    enum Visibility {
        SHOW,
        HIDE
    }
}
