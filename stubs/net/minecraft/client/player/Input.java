// Stand-in for Minecraft 1.20.1: net.minecraft.client.player.Input (the local player's movement input for one tick).
package net.minecraft.client.player;

public class Input {
    /** Sideways impulse, -1..1 (positive: left). */
    public float f_108566_;
    /** Forward impulse, -1..1. */
    public float f_108567_;
}
