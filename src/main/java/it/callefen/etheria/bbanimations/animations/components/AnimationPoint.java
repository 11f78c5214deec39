/*
 * Stores one keyframe with its start, end and current tick times, and turns them into a progress
 * fraction clamped to the range 0 to 1.
 */
package it.callefen.etheria.bbanimations.animations.components;

import it.callefen.etheria.bbanimations.animations.data.Keyframe;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class AnimationPoint {
    private it.callefen.etheria.bbanimations.animations.data.Keyframe<Float> keyframe;
    private float startTime;
    private float endTime;
    private float tickCount;
    private float transitionLength;

    public void updateTickCount(float tickCount) {
        this.tickCount = tickCount;
    }

    public double getProgress() {
        // A zero length counts as finished, which also avoids dividing by zero; start 10, length
        // 20 and tick 15 give 0.25.
        if (transitionLength == 0) return 1;
        var progress = (tickCount - startTime) / transitionLength;
        return Math.max(0, Math.min(1, progress));
    }
}
