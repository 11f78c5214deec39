// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.screens.Screen (a screen with its widgets, focus and input dispatch; drawing does nothing).
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/**
 * A screen. {@link #m_6575_} (called by Minecraft.m_91152_) sets the client, font and size, clears
 * the widgets and runs {@link #m_7856_}. Mouse presses go to the first child that takes them (which
 * becomes focused), keys to the focused child; Escape closes the screen.
 */
public class Screen implements GuiEventListener, Renderable {
    protected final Component f_96539_;
    /** The widgets drawn each frame. */
    protected final List<Renderable> f_169369_ = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<NarratableEntry> narratables = new ArrayList<>();
    /** The client; set by {@link #m_6575_}. */
    protected Minecraft f_96541_;
    /** The client's font; set by {@link #m_6575_}. */
    protected Font f_96547_;
    /** Width in GUI units. */
    public int f_96543_;
    /** Height in GUI units. */
    public int f_96544_;
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Forge: the client this screen belongs to. */
    public Minecraft getMinecraft() { return f_96541_; }

    /** Sets up the screen for a client and size, then builds its widgets. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        this.m_169413_();
        this.m_7522_(null);
        this.m_7856_();
    }

    /** Builds the widgets (nothing by default). */
    protected void m_7856_() { }

    /** Clears and builds the widgets again. */
    public void m_232761_() {
        this.m_169413_();
        this.m_7522_(null);
        this.m_7856_();
    }

    /** Adds a widget that is drawn and takes input. */
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        this.f_169369_.add(widget);
        return this.m_7787_(widget);
    }

    /** Adds a widget that takes input. */
    protected <T extends GuiEventListener & NarratableEntry> T m_7787_(T widget) {
        this.children.add(widget);
        this.narratables.add(widget);
        return widget;
    }

    protected void m_169413_() {
        this.f_169369_.clear();
        this.children.clear();
        this.narratables.clear();
    }

    /** The widgets that take input, in the order added. */
    public List<? extends GuiEventListener> m_6702_() { return children; }

    /** Focuses a child (unfocusing the previous one). */
    public void m_7522_(GuiEventListener listener) {
        if (this.focused != null && this.focused != listener) this.focused.m_93692_(false);
        if (listener != null) listener.m_93692_(true);
        this.focused = listener;
    }

    public void m_7897_(boolean dragging) { this.dragging = dragging; }

    /** Draws the screen: every renderable in order (nothing is drawn). */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : new ArrayList<>(this.f_169369_)) r.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /** Draws the background (nothing is drawn). */
    public void m_280273_(GuiGraphics guiGraphics) { }

    /** Called each client tick while open. */
    public void m_86600_() { }

    /** Called when the screen is replaced or closed. */
    public void m_7861_() { }

    /** Closes this screen. */
    public void m_7379_() {
        if (this.f_96541_ != null) this.f_96541_.m_91152_(null);
    }

    public boolean m_7043_() { return true; }

    public boolean m_6913_() { return true; }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(this.children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                this.m_7522_(child);
                if (button == 0) this.m_7897_(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        this.m_7897_(false);
        for (GuiEventListener child : new ArrayList<>(this.children)) {
            if (child.m_5953_(mouseX, mouseY) && child.m_6348_(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.focused != null && this.dragging && button == 0) return this.focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : new ArrayList<>(this.children)) {
            if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) return true;
        }
        return false;
    }

    /** Escape closes the screen (when allowed); other keys go to the focused child. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && this.m_6913_()) {
            this.m_7379_();
            return true;
        }
        return this.focused != null && this.focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) { return true; }

    private static boolean held(int left, int right) {
        long window = Minecraft.m_91087_().m_91268_().m_85439_();
        return InputConstants.m_84830_(window, left) || InputConstants.m_84830_(window, right);
    }

    /** Whether a Shift key is held. */
    public static boolean m_96638_() { return held(340, 344); }

    /** Whether an Alt key is held. */
    public static boolean m_96639_() { return held(342, 346); }
}
