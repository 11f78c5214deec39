// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.client.gui.overlay.ForgeGui (the in-game HUD: runs the HUD layers in order with their Pre/Post events; nothing is drawn).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * The HUD. {@link #m_280421_} runs every layer of {@link GuiOverlayManager} in order: it posts
 * RenderGuiOverlayEvent.Pre (a cancelled Pre skips the layer), calls the layer, then posts
 * RenderGuiOverlayEvent.Post, all on MinecraftForge.EVENT_BUS.
 */
public class ForgeGui {
    protected final Minecraft f_92986_;

    public ForgeGui(Minecraft minecraft) {
        this.f_92986_ = minecraft;
    }

    /** Draws the HUD for one frame. */
    public void m_280421_(GuiGraphics guiGraphics, float partialTick) {
        int w = guiGraphics.m_280182_();
        int h = guiGraphics.m_280206_();
        for (NamedGuiOverlay overlay : GuiOverlayManager.getOverlays()) {
            RenderGuiOverlayEvent.Pre pre = new RenderGuiOverlayEvent.Pre(f_92986_.m_91268_(), guiGraphics, partialTick, overlay);
            MinecraftForge.EVENT_BUS.post(pre);
            if (pre.isCanceled()) continue;
            overlay.overlay().render(this, guiGraphics, partialTick, w, h);
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(f_92986_.m_91268_(), guiGraphics, partialTick, overlay));
        }
    }
}
