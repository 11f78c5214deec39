// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.components.AbstractWidget (a rectangle on a screen with a message, hover/focus state and click handling; drawing does nothing).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/**
 * A widget: position, size, message, active/visible flags. {@link #m_88315_} records whether the
 * mouse is over it and calls {@link #m_87963_}; a left click inside an active visible widget plays
 * the click sound hook and calls {@link #m_5716_}.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    /** Width. */
    protected int f_93618_;
    /** Height. */
    protected int f_93619_;
    /** Whether the mouse was over the widget at the last render. */
    protected boolean f_93622_;
    /** Whether the widget reacts to input. */
    public boolean f_93623_ = true;
    /** Whether the widget is drawn and reacts to input. */
    public boolean f_93624_ = true;
    private int x;
    private int y;
    private Component message;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() { return x; }

    public int m_252907_() { return y; }

    public void m_252865_(int x) { this.x = x; }

    public void m_253211_(int y) { this.y = y; }

    public int m_5711_() { return f_93618_; }

    public int m_93694_() { return f_93619_; }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!this.f_93624_) return;
        this.f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        this.m_87963_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /** Draws the widget (nothing is drawn). */
    public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) { }

    /** Whether the mouse was over the widget at the last render. */
    public boolean m_274382_() { return f_93622_; }

    public boolean m_198029_() { return this.m_274382_() || this.m_93696_(); }

    @Override
    public boolean m_93696_() { return focused; }

    @Override
    public void m_93692_(boolean focused) { this.focused = focused; }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return this.f_93623_ && this.f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    /** Whether a press at this point hits the widget. */
    protected boolean m_93680_(double mouseX, double mouseY) {
        return this.f_93623_ && this.f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    protected boolean m_7972_(int button) { return button == 0; }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (this.f_93623_ && this.f_93624_ && this.m_7972_(button) && this.m_93680_(mouseX, mouseY)) {
            this.m_7435_(Minecraft.m_91087_().m_91106_());
            this.m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (this.m_7972_(button)) {
            this.m_7691_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.m_7972_(button)) {
            this.m_7212_(mouseX, mouseY, dragX, dragY);
            return true;
        }
        return false;
    }

    public void m_5716_(double mouseX, double mouseY) { }

    public void m_7691_(double mouseX, double mouseY) { }

    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) { }

    /** Plays the click sound (nothing is heard). */
    public void m_7435_(SoundManager soundManager) { }

    /** Gives the widget's narration (nothing by default). */
    protected void m_168797_(NarrationElementOutput output) { }
}
