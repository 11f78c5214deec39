// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.systems.RenderSystem.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
