// Replacement for the ethecore core library: it.callefen.ethecore.systems.animations.components.AnimationSequence (a looping list of timed frames).
package it.callefen.ethecore.systems.animations.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Frames shown one after the other, each for its duration in ticks, repeating forever.
 * Example: frames (9, 2), (10, 1), (11, 1) give 9, 9, 10, 11, 9, 9, ... for times 0, 1, 2, ...
 */
public class AnimationSequence {
    private final List<AnimationFrame> frames;
    private final long totalDuration;

    private AnimationSequence(List<AnimationFrame> frames) {
        this.frames = Collections.unmodifiableList(new ArrayList<>(frames));
        long total = 0;
        for (AnimationFrame f : frames) total += Math.max(0, f.getDuration());
        this.totalDuration = total;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The frame shown at {@code time} ticks, or null when the sequence has no time in it. */
    public AnimationFrame getFrameForTime(long time) {
        if (totalDuration <= 0) return null;
        long t = Math.floorMod(time, totalDuration);
        for (AnimationFrame f : frames) {
            int d = Math.max(0, f.getDuration());
            if (t < d) return f;
            t -= d;
        }
        return null;
    }

    public static final class Builder {
        private final List<AnimationFrame> frames = new ArrayList<>();

        public Builder addFrame(int frameIndex, int duration) {
            frames.add(new AnimationFrame(frameIndex, duration));
            return this;
        }

        public AnimationSequence build() {
            return new AnimationSequence(frames);
        }
    }
}
