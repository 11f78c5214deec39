// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.math.Axis.
package com.mojang.math;

public class Axis {
}
