// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.client.event.RegisterGuiOverlaysEvent (mod-bus event: HUD layers added to GuiOverlayManager).
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

/** Adds HUD layers, named {@code <active mod id>:<id>}, to GuiOverlayManager's drawing order. */
public class RegisterGuiOverlaysEvent extends Event {
    public RegisterGuiOverlaysEvent() { }

    private static ResourceLocation name(String id) {
        return new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
    }

    /** Adds a layer drawn before every other. */
    public void registerBelowAll(String id, IGuiOverlay overlay) {
        GuiOverlayManager.add(0, new NamedGuiOverlay(name(id), overlay));
    }

    /** Adds a layer drawn after every other. */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        GuiOverlayManager.add(Integer.MAX_VALUE, new NamedGuiOverlay(name(id), overlay));
    }
}
