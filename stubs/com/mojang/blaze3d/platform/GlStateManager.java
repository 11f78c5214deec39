// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.platform.GlStateManager.
package com.mojang.blaze3d.platform;

public class GlStateManager {
}
