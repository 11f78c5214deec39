// Replacement for the ethecore core library: it.callefen.ethecore.systems.animations.components.AnimationFrame (one frame of an AnimationSequence).
package it.callefen.ethecore.systems.animations.components;

/** A texture frame index shown for {@code duration} ticks. */
public class AnimationFrame {
    private final int frameIndex;
    private final int duration;

    public AnimationFrame(int frameIndex, int duration) {
        this.frameIndex = frameIndex;
        this.duration = duration;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public int getDuration() {
        return duration;
    }
}
