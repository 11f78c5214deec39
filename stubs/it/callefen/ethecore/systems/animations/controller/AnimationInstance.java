// Replacement for the ethecore core library: it.callefen.ethecore.systems.animations.controller.AnimationInstance (an animation playing on a layer).
package it.callefen.ethecore.systems.animations.controller;

import it.callefen.ethecore.systems.animations.components.Animation;
import it.callefen.ethecore.systems.animations.components.LoopMode;

/**
 * One run of an animation on a layer: the animation, its loop mode, its speed factor and the
 * controller time (seconds) at which it started.
 */
public final class AnimationInstance {

    static final AnimationInstance EMPTY = new AnimationInstance(Animation.EMPTY, LoopMode.ONCE, 1f, 0f);

    private final Animation animation;
    private final LoopMode loopMode;
    private final float speed;
    private final float startTime;

    public AnimationInstance(Animation animation, LoopMode loopMode, float speed, float startTime) {
        this.animation = animation == null ? Animation.EMPTY : animation;
        this.loopMode = loopMode == null ? LoopMode.LOOP : loopMode;
        this.speed = speed;
        this.startTime = startTime;
    }

    public Animation getAnimation() {
        return animation;
    }

    public LoopMode getLoopMode() {
        return loopMode;
    }

    public float getSpeed() {
        return speed;
    }

    /** Controller time, in seconds, when this run started. */
    public float getStartTime() {
        return startTime;
    }

    /** Seconds played at {@code controllerTime}, times the speed, before looping or clamping. */
    public float getElapsed(float controllerTime) {
        return Math.max(0f, (controllerTime - startTime) * speed);
    }

    /** True for a ONCE run whose elapsed time reached the animation's length. */
    public boolean isDone(float controllerTime) {
        return loopMode == LoopMode.ONCE && getElapsed(controllerTime) >= animation.getAnimationLength();
    }
}
