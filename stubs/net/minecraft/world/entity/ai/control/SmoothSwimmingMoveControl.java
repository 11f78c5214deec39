// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl (a move control with turn limits; moves like MoveControl).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/**
 * Stores turn limits and speed factors but never uses them; the game's class overrides tick to
 * swim with them.
 */
public class SmoothSwimmingMoveControl extends MoveControl {
    private final int maxTurnX;
    private final int maxTurnY;
    private final float inWaterSpeedModifier;
    private final float outsideWaterSpeedModifier;
    private final boolean applyGravity;

    public SmoothSwimmingMoveControl(Mob mob, int maxTurnX, int maxTurnY, float inWaterSpeedModifier,
                                     float outsideWaterSpeedModifier, boolean applyGravity) {
        super(mob);
        this.maxTurnX = maxTurnX;
        this.maxTurnY = maxTurnY;
        this.inWaterSpeedModifier = inWaterSpeedModifier;
        this.outsideWaterSpeedModifier = outsideWaterSpeedModifier;
        this.applyGravity = applyGravity;
    }
}
