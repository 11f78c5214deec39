// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.client.gui.overlay.GuiOverlayManager (the HUD layers in drawing order).
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

/** The HUD layers in drawing order: the vanilla ones, with the mods' layers added by RegisterGuiOverlaysEvent. */
public final class GuiOverlayManager {
    private static final List<NamedGuiOverlay> OVERLAYS = new ArrayList<>();

    static {
        for (VanillaGuiOverlay v : VanillaGuiOverlay.values()) OVERLAYS.add(v.type());
    }

    private GuiOverlayManager() { }

    public static List<NamedGuiOverlay> getOverlays() { return Collections.unmodifiableList(OVERLAYS); }

    public static NamedGuiOverlay findOverlay(ResourceLocation id) {
        for (NamedGuiOverlay o : OVERLAYS) if (o.id().equals(id)) return o;
        return null;
    }

    /** Inserts a layer at a position, clamped to the list (replacing one of the same id); used by RegisterGuiOverlaysEvent. */
    public static void add(int index, NamedGuiOverlay overlay) {
        NamedGuiOverlay old = findOverlay(overlay.id());
        if (old != null) {
            int at = OVERLAYS.indexOf(old);
            OVERLAYS.remove(at);
            if (at < index) index--;
        }
        OVERLAYS.add(Math.max(0, Math.min(index, OVERLAYS.size())), overlay);
    }
}
