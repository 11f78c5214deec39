// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.pipeline.TextureTarget.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        super(useDepth);
        // Unlike Minecraft, where resize makes GL textures and a framebuffer, this stub only
        // stores the size and counter ids.
        m_83941_(width, height, clearError);
    }
}
