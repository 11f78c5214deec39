// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.pipeline.MainTarget (the window's render target, with depth).
package com.mojang.blaze3d.pipeline;

public class MainTarget extends RenderTarget {
    public MainTarget(int width, int height) {
        super(true);
        m_83941_(width, height, false);
    }
}
