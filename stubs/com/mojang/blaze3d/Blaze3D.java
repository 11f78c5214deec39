// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.Blaze3D.
package com.mojang.blaze3d;

public class Blaze3D {
}
