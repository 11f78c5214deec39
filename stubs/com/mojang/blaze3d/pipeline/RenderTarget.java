// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.pipeline.RenderTarget.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
