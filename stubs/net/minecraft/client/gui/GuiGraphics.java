// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.GuiGraphics (the 2D drawing context of screens and overlays; every draw call does nothing).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * A drawing context with a real pose stack and the GUI size; all drawing does nothing. The text
 * calls return the x where the text ends, as measured by the font.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private MultiBufferSource.BufferSource bufferSource;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** Width of the GUI in scaled units. */
    public int m_280182_() { return minecraft.m_91268_().m_85445_(); }

    /** Height of the GUI in scaled units. */
    public int m_280206_() { return minecraft.m_91268_().m_85446_(); }

    /** The pose stack (real: push, pop, translate, scale and rotate work). */
    public PoseStack m_280168_() { return pose; }

    /** The buffer source drawing goes to. */
    public MultiBufferSource.BufferSource m_280091_() {
        if (bufferSource == null) bufferSource = minecraft.m_91269_().m_110104_();
        return bufferSource;
    }

    /** Flushes pending drawing (nothing to flush). */
    public void m_280262_() { }

    public void m_280588_(int minX, int minY, int maxX, int maxY) { }

    public void m_280618_() { }


    // --- fills ---

    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) { }

    public void m_285944_(RenderType renderType, int minX, int minY, int maxX, int maxY, int color) { }

    public void m_280024_(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) { }

    public void m_280637_(int x, int y, int width, int height, int color) { }



    // --- textures ---


    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) { }

    public void m_280398_(ResourceLocation texture, int x, int y, int blitOffset, float u, float v, int width, int height, int textureWidth, int textureHeight) { }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) { }

    // --- text ---

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return x + font.m_92895_(text) + (dropShadow ? 1 : 0);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280614_(font, text, x, y, color, true);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return x + font.m_92852_(text) + (dropShadow ? 1 : 0);
    }

    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) {
        return m_280649_(font, text, x, y, color, true);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return x + font.m_92724_(text) + (dropShadow ? 1 : 0);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) { }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) { }



    // --- items and tooltips ---

    public void m_280480_(ItemStack stack, int x, int y) { }


    public void m_280203_(ItemStack stack, int x, int y) { }

    public void m_280370_(Font font, ItemStack stack, int x, int y) { }

    public void m_280302_(Font font, ItemStack stack, int x, int y, String countText) { }

    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) { }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) { }

}
