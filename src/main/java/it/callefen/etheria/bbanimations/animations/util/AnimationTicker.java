/*
 * Measures wall-clock time against a 50 ms tick and returns the fraction of the current tick that
 * has passed.
 */
package it.callefen.etheria.bbanimations.animations.util;

// this class is used to know about game ticks
public class AnimationTicker {
    private long lastTickTime;
    private final float tickInterval = 50.0f;

    public AnimationTicker() {
        this.lastTickTime = System.currentTimeMillis();
    }

    public float getPartialTick() {
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - lastTickTime;

        // At 30 ms this returns 0.6. At 50 ms or more, the tick restarts at this call and 0 is
        // returned, so results stay in [0, 1).
        if (elapsedTime >= tickInterval) {
            lastTickTime = currentTime;
            elapsedTime = 0;
        }

        return elapsedTime / tickInterval;
    }
}
