// Replacement for the ethecore core library: it.callefen.ethecore.systems.animations.controller.AnimationLayer.
package it.callefen.ethecore.systems.animations.controller;

import it.callefen.ethecore.systems.animations.components.LoopMode;

/**
 * A named slot of an AnimationController playing at most one animation. A layer whose ONCE
 * animation ended keeps it as its last animation, so asking for the same ONCE animation again does
 * not replay it until the layer is stopped (or the last animation is cleared).
 */
public class AnimationLayer {
    private final String name;
    private AnimationInstance currentAnimation;
    private AnimationInstance lastAnimation;

    public AnimationLayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The playing animation, or an empty one (holding Animation.EMPTY) when nothing plays. */
    public AnimationInstance getAnimation() {
        return currentAnimation != null ? currentAnimation : AnimationInstance.EMPTY;
    }

    /** The playing animation, or null. */
    public AnimationInstance getCurrentAnimation() {
        return currentAnimation;
    }

    public void setCurrentAnimation(AnimationInstance currentAnimation) {
        this.currentAnimation = currentAnimation;
    }

    /** The animation that played before (a finished ONCE animation stays here), or null. */
    public AnimationInstance getLastAnimation() {
        return lastAnimation;
    }

    public void setLastAnimation(AnimationInstance lastAnimation) {
        this.lastAnimation = lastAnimation;
    }

    public boolean isPlaying() {
        return currentAnimation != null;
    }

    /** True when nothing plays on the layer (never started, stopped, or a ONCE run ended). */
    public boolean isFinished() {
        return currentAnimation == null;
    }

    /**
     * Seconds into {@code animation} at {@code controllerTime} (see AnimationController.getControllerTime):
     * wrapped by the length for LOOP, clamped to it for ONCE; 0 for null.
     */
    public float getAnimTime(AnimationInstance animation, float controllerTime) {
        if (animation == null) return 0f;
        float elapsed = animation.getElapsed(controllerTime);
        float length = animation.getAnimation().getAnimationLength();
        if (length <= 0f) return animation.getLoopMode() == LoopMode.LOOP ? elapsed : 0f;
        if (animation.getLoopMode() == LoopMode.LOOP) return elapsed % length;
        return Math.min(elapsed, length);
    }

}
