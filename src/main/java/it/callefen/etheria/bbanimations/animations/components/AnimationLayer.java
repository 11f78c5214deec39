package it.callefen.etheria.bbanimations.animations.components;

import it.callefen.etheria.bbanimations.animations.data.Animation;
import it.callefen.etheria.bbanimations.animations.data.BoneAnimation;
import it.callefen.etheria.bbanimations.animations.data.BoneAnimationQueue;
import it.callefen.etheria.bbanimations.geometry.components.BoneTransform;
import it.callefen.etheria.bbanimations.geometry.components.GeometryBone;
import it.callefen.etheria.bbanimations.geometry.data.BoneSnapshot;
import it.callefen.etheria.bbanimations.geometry.data.GeometryData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * Represents an animation layer in the BBAnimation system.
 * Handles animation playback, transitions, and state management for a specific layer.
 * Each layer can independently manage its own animation lifecycle.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AnimationLayer {

    /**
     * Also serves as the key of this layer's entry in boneTransforms.
     */
    private String layerName;
    private Animation animation;
    private Animation nextAnimation;
    private LoopMode loopMode;
    private LayerState layerState = LayerState.STOPPED;
    private boolean flagResetAnimTime = false;
    private boolean isAnimationReload = false;
    private boolean isTransition = false;
    /**
     * Starts at -1 so the first queue poll passes for any real animTime other than -1.
     */
    private float lastPollTime = -1;
    private float transitionTime = 0;
    private float speedModifier = 1.0f;
    private float tickOffset = 0f;
    private float currentTime;
    private float startTime;
    private boolean fadingOut = false;
    private float fadeOutTime;
    private float fadeOutProgress = 10f;
    private int startTick;
    private int currentTick;
    private boolean isPlaying = true;
    private boolean isStopped = false;
    private boolean isStarting = false;

    @Nullable
    private GeometryData model;
    private Map<String, BoneAnimationQueue> boneAnimationQueue = new HashMap<>();
    private Map<String, BoneSnapshot> boneSnapshots = new HashMap<>();
    private Queue<Animation> animationQueue = new LinkedList<>();

    private final Map<String, Map<String, BoneTransform>> boneTransforms = new HashMap<>();

    private Map<String, BoneAnimationQueue> boneAnimationQueues = new HashMap<>();
    private float lerpedTick = 0;

    /**
     * Fields not taken here keep their initial values, so a new layer starts in STOPPED with an
     * empty queue.
     */
    public AnimationLayer(String name,
                          Animation animation,
                          LoopMode loopMode,
                          float currentTime,
                          boolean isPlaying) {
        this.layerName = name;
        this.animation = animation;
        this.loopMode = loopMode;
        this.currentTime = currentTime;
        this.isPlaying = isPlaying;
    }

    /**
     * Returns the current animation, or an empty animation if none is set.
     */
    @NotNull
    public Animation getAnimation() {
        if (animation == null) {
            return Animation.EMPTY;
        }
        return animation;
    }

    /**
     * Updates the animation state for this layer.
     * Handles state transitions, bone animation queue management, and animation resets.
     *
     * @param model    The geometry data model to animate
     * @param animTime The current animation time
     */
    public void tick(GeometryData model, float animTime) {
        // currentTick is read before it is incremented, so on the first tick startTick takes the
        // value 0.
        if (this.startTick == 0) {
            this.startTick = this.currentTick;
        }
        this.currentTick++;
        // A transition flagged since the previous tick becomes RUNNING here, with a time reset
        // requested.
        if (this.layerState.equals(LayerState.TRANSITIONING)) {
            this.flagResetAnimTime = true;
            this.tickOffset = this.currentTick;
            this.layerState = LayerState.RUNNING;
        }
        AnimationState animationState = processAnimation();

        // Leaves the bone queues from the previous tick untouched, because the rebuild below is
        // skipped.
        if (animationState == AnimationState.STOP || (this.animation == null && this.animationQueue.isEmpty())) {
            this.layerState = LayerState.STOPPED;
            this.isPlaying = false;
            this.isStopped = true;
            return;
        }

        // One empty queue per model bone is built every tick, so keyframes never carry over
        // between ticks.
        boneAnimationQueue.clear();
        for (GeometryBone modelRenderer : model.getBones().values()) {
            boneAnimationQueue.put(modelRenderer.getName(), new BoneAnimationQueue(modelRenderer.getName()));
        }
        if (isTransition && (flagResetAnimTime || isStopped)) {
            isStopped = true;
            if (this.animation == null) {
                this.layerState = LayerState.TRANSITIONING;
            }
        } else {
            if (this.animation == null) {
                flagResetAnimTime = true;
                this.layerState = LayerState.TRANSITIONING;
                isTransition = true;
                isAnimationReload = false;
            } else if (this.layerState != LayerState.TRANSITIONING) {
                this.layerState = LayerState.RUNNING;
            }
        }
        // Cycles 1 to 20 and then back to 0: a value of 19 becomes 20, and 20 becomes 0.
        if (this.layerState == LayerState.TRANSITIONING) {
            if (this.lerpedTick < 20) {
                this.lerpedTick++;
            } else {
                this.lerpedTick = 0;
            }
        }

        if (this.layerState == LayerState.RUNNING) {
            processCurrentAnimation(currentTick - this.tickOffset);
        } else if (this.layerState == LayerState.TRANSITIONING) {
            // The queue is polled at most once per distinct animTime, and only while starting or
            // on tick 0.
            if (this.lastPollTime != animTime && (this.currentTick == 0 || this.isStarting)) {
                isTransition = false;
                lastPollTime = animTime;
                this.animation = this.animationQueue.poll();
                if (this.animation == null) {
                    return;
                }
                saveSnapshotsForAnimation(this.animation, this.getBoneSnapshots());
            }
            if (this.animation == null) {
                return;
            }
            this.animation.getBones().forEach((boneName, boneAnim) -> {
                GeometryBone bone = model.getBone(boneName);
                if (bone == null) {
                    return;
                }
                BoneAnimationQueue queue = boneAnimationQueue.computeIfAbsent(boneName, k -> new BoneAnimationQueue(boneName));
                // Only one keyframe per channel is queued, sampled at currentTime with linear
                // interpolation.
                Vector3f currentRotation = boneAnim.getRotationAtTime(this.currentTime);
                Vector3f currentPosition = boneAnim.getPositionAtTime(this.currentTime);
                Vector3f currentScale = boneAnim.getScaleAtTime(this.currentTime);

                queue.addRotation(this.currentTime, currentRotation, "linear", InterpolationType.LINEAR);
                queue.addPosition(this.currentTime, currentPosition, "linear", InterpolationType.LINEAR);
                queue.addScale(this.currentTime, currentScale, "linear", InterpolationType.LINEAR);
            });
        }
    }

    /**
     * Processes the currently running animation, handling looping and next animation transitions.
     * Updates bone transformations based on the current animation time.
     *
     * @param currentTick The current tick count of the animation
     */
    private void processCurrentAnimation(float currentTick) {
        // The tick count is compared against the animation length; looping only requests a time
        // reset.
        if (currentTick >= this.animation.getAnimationLength()) {
            if (this.loopMode.equals(LoopMode.LOOP)) {
                if (this.layerState != LayerState.PAUSED) {
                    this.flagResetAnimTime = true;
                }
            } else {
                Animation nextAnimation = this.animationQueue.peek();
                // A finished non-looping animation with nothing queued stops the layer before any
                // bone is sampled.
                if (nextAnimation == null) {
                    this.layerState = LayerState.STOPPED;
                    return;
                }
                this.layerState = LayerState.TRANSITIONING;
                this.flagResetAnimTime = true;
                this.animation = this.animationQueue.poll();
            }
        }
        // Uses the model field, not the model passed to tick; nothing is sampled until that field
        // is set.
        if (this.animation == null || this.model == null) {
            return;
        }

        this.animation.getBones().forEach((boneName, boneAnim) -> {
            GeometryBone bone = model.getBone(boneName);
            if (bone == null) {
                return;
            }
            Map<String, BoneTransform> layerTransforms = boneTransforms.computeIfAbsent(layerName, k -> new HashMap<>());

            // Created once per bone per layer, starting from zero vectors.
            BoneTransform transform = layerTransforms.computeIfAbsent(boneName,
                    k -> new BoneTransform(this)
                            .setBoneName(boneName)
                            .setSnapshot(new BoneSnapshot(
                                    new org.joml.Vector3f(),
                                    new org.joml.Vector3f(),
                                    new org.joml.Vector3f()
                            ))
            );

            BoneSnapshot snapshot = transform.getSnapshot();

            Vector3f rotation = boneAnim.getRotationAtTime(this.currentTime);
            Vector3f position = boneAnim.getPositionAtTime(this.currentTime);
            Vector3f scale = boneAnim.getScaleAtTime(this.currentTime);

            BoneAnimationQueue queue = boneAnimationQueue.computeIfAbsent(boneName, k -> new BoneAnimationQueue(boneName));

            queue.addRotation(this.currentTime, rotation, "linear", InterpolationType.LINEAR);
            queue.addPosition(this.currentTime, position, "linear", InterpolationType.LINEAR);
            queue.addScale(this.currentTime, scale, "linear", InterpolationType.LINEAR);

            // The snapshot is updated in place, so setSnapshot stores the same object again.
            snapshot.updateRotation(rotation);
            snapshot.updatePosition(position);
            snapshot.updateScale(scale);

            transform.setSnapshot(snapshot);
        });
        // With no transition time the queue is polled again in this tick; if it is empty,
        // animation becomes null and the next tick stops the layer.
        if (this.transitionTime == 0 && this.flagResetAnimTime && this.layerState == LayerState.TRANSITIONING) {
            this.animation = this.animationQueue.poll();
        }
    }

    /**
     * Processes the current animation state and determines if it needs to continue or stop.
     * Handles animation setup and reload conditions.
     *
     * @return The current animation state (CONTINUE or STOP)
     */
    public AnimationState processAnimation() {
        if (this.nextAnimation != null) {
            // Clearing the field first makes setAnimation see the pending animation as a fresh
            // assignment.
            if (this.animation != this.nextAnimation) {
                this.animation = null;
            }
            this.setAnimation(this.nextAnimation);
            if (!this.isFinishAnimation()) {
                return AnimationState.CONTINUE;
            }
            this.isAnimationReload = true;
            this.nextAnimation = null;
        }
        return AnimationState.STOP;
    }

    /**
     * Checks if the current animation has finished playing.
     *
     * @return true if the animation is finished, false otherwise
     */
    public boolean isFinishAnimation() {
        // Finished means an animation is present and the layer has reached STOPPED.
        return this.animation != null && this.layerState == LayerState.STOPPED;
    }

    /**
     * Sets a new animation for this layer.
     * Handles animation queue management and transition setup.
     *
     * @param animation The animation to set
     */
    public void setAnimation(Animation animation) {
        if (animation == null) {
            return;
        }
        // The check runs before the field is assigned, so a changed animation or a reload drives
        // queueing and the transition.
        boolean changed = this.animation == null || !this.animation.same(animation);
        this.animation = animation;
        if (this.isAnimationReload || changed) {
            this.isAnimationReload = false;
            this.animationQueue.add(animation);
            this.flagResetAnimTime = true;
            this.layerState = LayerState.TRANSITIONING;
            this.isTransition = true;
        }
    }

    /**
     * Saves bone snapshots for the given animation.
     * Used for smooth transitions between animations.
     *
     * @param animation The animation to save snapshots for
     * @param snapshots The snapshots to save
     */
    private void saveSnapshotsForAnimation(Animation animation, Map<String, BoneSnapshot> snapshots) {
        // Snapshots without a bone are skipped; for each remaining snapshot only the first bone
        // animation with a matching name is copied.
        for (BoneSnapshot snapshot : snapshots.values()) {
            if (animation.getBones() != null) {
                for (BoneAnimation boneAnimation : animation.getBones().values()) {
                    if (snapshot.getBone() != null && boneAnimation.getName().equals(snapshot.getBone().getName())) {
                        this.boneSnapshots.put(boneAnimation.getName(), new BoneSnapshot(
                                snapshot.getCurrentRotation(),
                                snapshot.getCurrentPosition(),
                                snapshot.getCurrentScale()
                        ));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Starts a new animation on this layer.
     *
     * @param animation    The animation to start
     * @param loopMode     The loop mode for the animation
     * @param isClientSide Whether this is a client-side animation
     * @param tickCount    The current tick count
     * @return true if the animation was started successfully
     */
    public boolean startAnimation(@NotNull Animation animation, LoopMode loopMode, boolean isClientSide, int tickCount) {
        // startTime is reset only when the layer was not already playing, so restarting a running
        // layer keeps its original start tick.
        this.setNextAnimation(animation);
        this.setLoopMode(loopMode);
        if (!this.isPlaying) {
            this.startTime = tickCount;
        }
        this.setPlaying(true);
        this.setStopped(false);
        this.isTransition = true;
        this.isStarting = true;
        this.isAnimationReload = true;
        // On the next tick this state is turned into RUNNING with a time reset.
        this.layerState = LayerState.TRANSITIONING;
        // Captures the current pose of every bone the new animation drives.
        saveSnapshotsForAnimation(animation, this.boneSnapshots);

        // Always reports success.
        return true;
    }

    /**
     * Stops the current animation on this layer.
     *
     * @return true if the animation was stopped, false if it wasn't playing
     */
    public boolean stopAnimation() {
        // A second call returns false without changing any state.
        if (!this.isPlaying) {
            return false;
        }
        this.setPlaying(false);
        this.setStopped(true);
        this.nextAnimation = null;
        // Stopping passes through TRANSITIONING rather than going straight to STOPPED.
        this.layerState = LayerState.TRANSITIONING;
        return true;
    }

    /**
     * Replaces the Lombok-generated toString with just the layer name.
     */
    @Override
    public String toString() {
        return layerName;
    }

}
