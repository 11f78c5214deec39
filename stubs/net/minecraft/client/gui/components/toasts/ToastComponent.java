// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.components.toasts.ToastComponent (the queue of toasts; a render pass asks each toast whether it stays).
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Keeps the toasts added. {@link #m_280446_} renders each one with the time since it was added and
 * drops those that answer HIDE.
 */
public class ToastComponent {
    private final Minecraft minecraft;
    private final List<Toast> toasts = new ArrayList<>();
    private final List<Long> addedAt = new ArrayList<>();

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void m_94922_(Toast toast) {
        toasts.add(toast);
        addedAt.add(System.currentTimeMillis());
    }

    /** Renders every toast and drops the ones that are done (nothing is drawn). */
    public void m_280446_(GuiGraphics guiGraphics) {
        long now = System.currentTimeMillis();
        for (int i = toasts.size() - 1; i >= 0; i--) {
            if (toasts.get(i).m_7172_(guiGraphics, this, now - addedAt.get(i)) == Toast.Visibility.HIDE) {
                toasts.remove(i);
                addedAt.remove(i);
            }
        }
    }

    /** How long toasts stay, as a multiple of their normal time. */
    public double m_264542_() { return 1.0; }

    /** The toasts queued or shown (stand-in helper for tests). */
    public List<Toast> getToasts() { return Collections.unmodifiableList(toasts); }
}
