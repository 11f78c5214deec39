// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.platform.Window (a window size and GUI scale; no real window is opened).
package com.mojang.blaze3d.platform;

/** A window of 854x480 pixels with GUI scale 2 unless changed; nothing is shown. */
public class Window {
    private int width = 854;
    private int height = 480;
    private double guiScale = 2.0;

    /** The native window handle (a fixed non-zero number here). */
    public long m_85439_() { return 1L; }

    /** Framebuffer width in pixels. */
    public int m_85441_() { return width; }

    /** Framebuffer height in pixels. */
    public int m_85442_() { return height; }

    /** Width in GUI units (pixels divided by the GUI scale, rounded up). */
    public int m_85445_() {
        int w = (int) (width / guiScale);
        return width / guiScale > w ? w + 1 : w;
    }

    /** Height in GUI units (pixels divided by the GUI scale, rounded up). */
    public int m_85446_() {
        int h = (int) (height / guiScale);
        return height / guiScale > h ? h + 1 : h;
    }
}
