package it.callefen.etheria.bbanimations.animations;

import com.mojang.blaze3d.Blaze3D;

import it.callefen.etheria.bbanimations.IAnimated;
import it.callefen.etheria.bbanimations.animations.components.AnimationLayer;
import it.callefen.etheria.bbanimations.animations.components.EasingType;
import it.callefen.etheria.bbanimations.animations.components.LoopMode;
import it.callefen.etheria.bbanimations.animations.data.Animation;
import it.callefen.etheria.bbanimations.animations.data.BoneAnimationQueue;
import it.callefen.etheria.bbanimations.geometry.components.BoneTransform;
import it.callefen.etheria.bbanimations.geometry.components.GeometryBone;
import it.callefen.etheria.bbanimations.geometry.data.BoneSnapshot;
import it.callefen.etheria.bbanimations.geometry.data.GeometryData;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.AnimationStartPacket;
import it.callefen.etheria.network.packets.AnimationStopPacket;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import lombok.Data;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * The {@code AnimationController} class is a centralized controller for managing 
 * object-based animations in a system. It handles bone transformations, animation queues, 
 * animation layers, and snapshots to track and control the state of animations on bones within animated objects.
 * 
 * <h2>Main responsibilities:</h2>
 * <ul>
 *   <li><b>Bone Animation Management:</b> Tracks and updates the transformations for each bone in a model.</li>
 *   <li><b>Animation Queues:</b> Manages queues of animations to apply to bones.</li>
 *   <li><b>Animation Layers:</b> Supports multiple simultaneous animations through separate "layers" whose transformations are summed per bone.</li>
 *   <li><b>Snapshot Management:</b> Maintains snapshots of bone transformations to facilitate smooth transitions between animation states.</li>
 *   <li><b>Time Management:</b> Controls the passage of time for bone animations, including animation duration and loop modes.</li>
 * </ul>
 * 
 * @see BoneAnimationQueue
 * @see BoneSnapshot
 * @see AnimationLayer
 */
@Data
public class AnimationController {

    /**
     * All maps are keyed by name: bone name, or layer name for animationLayers.
     */
    private final Map<String, Map<String, BoneTransform>> boneTransforms = new HashMap<>();
    private Map<String, BoneAnimationQueue> boneAnimationQueue = new HashMap<>();
    private final Map<String, AnimationLayer> animationLayers = new HashMap<>();
    /**
     * Persistent per-bone snapshots, filled lazily by updateBoneSnapshots and never pruned when
     * bones disappear from the model.
     */
    private Map<String, BoneSnapshot> snapshots = new HashMap<>();
    @Nullable
    private GeometryData model;

    public final IAnimated object;

    private float lastGameTickTime = 0f;
    private float animTime = 0f;
    private int tickCount = 0;
    private boolean isFirst = true;
    private boolean isStaticStop = false;
    private float startTime = -1;

    
    public AnimationController(IAnimated object) {
        this.object = object;
    }

    @NotNull
    public GeometryData getModel() {
        // With no model loaded, each call builds a new empty placeholder, so changes made to it
        // are not kept.
        if (model == null) {
            return new GeometryData("", 64, 64);
        }
        return model;
    }

    /**
     * Updates the animation state for the current model.
     * <p>
     * This method is responsible for advancing the animation based on the elapsed game time
     * and applying the correct transformations to bones or other animation targets. The method
     * ensures that the animation progresses smoothly between frames, even if the framerate varies.
     * </p>
     *
     * @param partialTicks the fraction of a tick that has passed since the last frame. Used to interpolate
     * the animation between ticks for smoother movement.
     *
     * The method calculates the current frame time based on the entity's tick count or, for non-entities,
     * the system time converted to ticks, adjusts the start time, and updates the animation time accordingly.
     * It then proceeds to call {@link #tick} to apply the animation logic.
     */
    public void tickController(float partialTicks) {
        // The local tickCount shadows the field, which this method leaves unchanged. Entities use
        // their own tick counter; anything else uses a clock value scaled by 20 so the divide by
        // 20 below lands in the same units.
        float tickCount = (float) (object instanceof Entity entity ? entity.f_19797_ : Blaze3D.m_83640_() * 20);
        float currentFrameTime = tickCount + partialTicks;

        // The start tick is captured only while startTime equals exactly 0.
        if (startTime == 0) {
            startTime = tickCount;
        }

        this.lastGameTickTime = currentFrameTime;
        // Example: startTime 100, tickCount 140, partialTicks 0.5 gives (140 - 100 + 0.5) / 20 =
        // 2.025 seconds.
        this.animTime = (tickCount - startTime + partialTicks) / 20.0f;

        tick(tickCount, partialTicks);
    }

    /**
     * Handles the animation logic and calculations for a single tick.
     * <p>
     * This method manages the updating of the animation state, including bone transformations and keyframes,
     * and is responsible for progressing each active animation layer based on the current game time.
     * </p>
     *
     * @param tickCount the current tick count of the animated object.
     * This value is used to calculate animation progress and to determine when to loop or stop animations.
     * @param partialTicks the fraction of a tick that has passed since the last frame. Used to interpolate
     * between animation frames for smoother transitions.
     *
     * The method performs several steps:
     * 1. Adjusts the animation time based on the start time and partial ticks.
     * 2. Iterates over active animation layers and updates their states, bone snapshots, and animation progress.
     * 3. Depending on the loop mode (once or loop), it adjusts the current animation time and stops animations if needed.
     * 4. Applies the transformation updates to the overall model.
     */
    public void tick(float tickCount, float partialTicks) {
        // Set start time if it hasn't been initialized
        if (startTime == 0) {
            startTime = tickCount;
        }

        // Calculate the current animation time in seconds since the animation started
        animTime = (tickCount - startTime + partialTicks) / 20.0f; // Convert ticks to seconds

        // Loop through all active animation layers to update animations
        for (AnimationLayer layerEntry : animationLayers.values()) {
            if (!layerEntry.isPlaying()) {
                continue; // Skip animations that are not playing
            }

            // Update the model and bone snapshots for the current animation layer
            layerEntry.setModel(model);
            // Passes the controller's own snapshot map, with an entry added for any bone that
            // lacked one.
            layerEntry.setBoneSnapshots(updateBoneSnapshots(snapshots));

            // Tick the animation layer to progress the animation
            layerEntry.tick(model, animTime);

            // Initialize start time for the layer if not already set
            if (layerEntry.getStartTime() == 0) {
                // The layer's start tick is stored truncated to a whole tick and only while it is
                // still 0.
                layerEntry.setStartTime((int) tickCount);
            }

            // Skip zero-length animations
            if (layerEntry.getAnimation().getAnimationLength() == 0) {
                continue;
            }

            // Get the length of the current animation
            float animLength = layerEntry.getAnimation().getAnimationLength();
            // Measured from the layer's own start, unlike animTime, which is measured from the
            // controller's start.
            float layerAnimTime = (tickCount - layerEntry.getStartTime() + partialTicks) / 20.0f; // Per-layer animation time
            // The zero-length skip above keeps this from a float modulo by 0, which would give
            // NaN.
            float newTime = animTime % animLength;

            // Handle different loop modes for the animation
            if (layerEntry.getLoopMode() == LoopMode.LOOP) {
                // Looping wraps the controller-wide time, so the loop phase is not aligned to when
                // the layer started. Example: length 2 s and animTime 5.5 s gives 1.5 s.
                newTime = animTime % animLength; // Loop the animation by wrapping the time
            } else if (layerEntry.getLoopMode() == LoopMode.ONCE) {
                // If the animation should play only once, stop it after reaching the end
                if (layerAnimTime >= animLength) {
                    // Stops locally with no packet. stopAnimation does not remove the layer from
                    // the map, so it can be called while iterating over animationLayers.values();
                    // removeAnimationLayer here would throw ConcurrentModificationException.
                    stopAnimation(layerEntry.getLayerName(), true);
                    layerEntry.setStartTime(tickCount); // Reset start time for future use
                    continue;
                }
                newTime = layerAnimTime; // Use the per-layer animation time for "once" mode
            }

            // Update the current time for the animation layer
            layerEntry.setCurrentTime(newTime);
        }

        // Apply the calculated transformations to the model
        applyTransformation();
    }

    /**
     * Applies transformations to the model by updating bone states based on animation layers.
     * <p>
     * This method iterates through all active animation layers, applying transformations like rotation,
     * position, and scaling to the bones of the model. Bones not directly affected by the current
     * animation are eased back towards their initial snapshots.
     * </p>
     *
     * The method performs the following steps:
     * 1. Collects and updates bone transformations based on each active animation.
     * 2. Applies the collected transformations to the model's bones.
     * 3. Updates or resets bone snapshots to maintain consistency across frames.
     */
    private void applyTransformation() {
        // Without a model there are no bones or snapshots to update; nothing is applied and
        // isFirst stays unchanged.
        if (model == null) {
            return; // Exit if no model is found
        }

        // Maps to store final accumulated rotations, positions, and scales for each bone
        Map<String, Vector3f> finalRotations = new HashMap<>();
        Map<String, Vector3f> finalPositions = new HashMap<>();
        Map<String, Vector3f> finalScales = new HashMap<>();

        // Ensure every bone of the model has a snapshot
        Map<String, BoneSnapshot> boneSnapshots = updateBoneSnapshots(snapshots);

        // Loop through all active animation layers and apply their transformations
        for (AnimationLayer layer : animationLayers.values()) {
            // Queues are polled with the controller-wide animTime, not the layer's current time.
            Collection<BoneAnimationQueue> queues = layer.getBoneAnimationQueue().values();
            for (BoneAnimationQueue queue : queues) {
                String boneName = queue.getBoneName();
                GeometryBone queuedBone = model.getBone(boneName);
                if (queuedBone == null) {
                    continue;
                }
                BoneSnapshot initial = queuedBone.getInitialSnapshot();

                // Get transformations for the current time based on the animation queue
                Vector3f finalRotation = queue.pollRotationAtTime(animTime);
                Vector3f finalPosition = queue.pollPositionAtTime(animTime);
                Vector3f finalScale = queue.pollScaleAtTime(animTime);
                EasingType easingType = EasingType.LINEAR; // Use linear interpolation for transitions

                // Apply rotation changes if available
                if (finalRotation != null) {
                    // Rotation is offset by the bone's initial rotation; position and scale below
                    // are taken as they come from the queue.
                    float easedRotX = (float) EasingType.lerpWithOverride(finalRotation.x, easingType);
                    float easedRotY = (float) EasingType.lerpWithOverride(finalRotation.y, easingType);
                    float easedRotZ = (float) EasingType.lerpWithOverride(finalRotation.z, easingType);

                    // Accumulate rotation for the bone
                    finalRotations.computeIfAbsent(boneName, k -> new Vector3f(initial.getCurrentRotation())).add(easedRotX, easedRotY, easedRotZ);
                }

                // Apply position changes if available
                if (finalPosition != null) {
                    float easedPosX = (float) EasingType.lerpWithOverride(finalPosition.x, easingType);
                    float easedPosY = (float) EasingType.lerpWithOverride(finalPosition.y, easingType);
                    float easedPosZ = (float) EasingType.lerpWithOverride(finalPosition.z, easingType);

                    // Accumulate position for the bone
                    finalPositions.merge(boneName, new Vector3f(easedPosX, easedPosY, easedPosZ), Vector3f::add);
                }

                // Apply scale changes if available
                if (finalScale != null) {
                    float easedScaleX = (float) EasingType.lerpWithOverride(finalScale.x, easingType);
                    float easedScaleY = (float) EasingType.lerpWithOverride(finalScale.y, easingType);
                    float easedScaleZ = (float) EasingType.lerpWithOverride(finalScale.z, easingType);

                    // Accumulate scale for the bone
                    finalScales.merge(boneName, new Vector3f(easedScaleX, easedScaleY, easedScaleZ), Vector3f::add);
                }
            }
        }

        // Apply the final rotations to bones in the model
        for (Map.Entry<String, Vector3f> entry : finalRotations.entrySet()) {
            String boneName = entry.getKey();
            Vector3f rotation = entry.getValue();
            GeometryBone bone = model.getBone(boneName);
            if (bone != null) {
                bone.setRotation(rotation);
                // The changed flag keeps this bone out of the easing pass below for this frame
                // only.
                bone.setRotChanged(true);

                // The driven value is saved into the snapshot so that easing starts from it once
                // the bone is no longer driven.
                boneSnapshots.get(bone.getName()).updateRotation(rotation);
                boneSnapshots.get(bone.getName()).startRotAnim();
            }
        }

        // Apply the final positions to bones in the model
        for (Map.Entry<String, Vector3f> entry : finalPositions.entrySet()) {
            String boneName = entry.getKey();
            Vector3f position = entry.getValue();
            GeometryBone bone = model.getBone(boneName);
            if (bone != null) {
                bone.setPos(position);
                bone.setPosChanged(true);

                boneSnapshots.get(bone.getName()).updatePosition(position);
                boneSnapshots.get(bone.getName()).startPosAnim();
            }
        }

        // Apply the final scales to bones in the model
        for (Map.Entry<String, Vector3f> entry : finalScales.entrySet()) {
            String boneName = entry.getKey();
            Vector3f scale = entry.getValue();
            GeometryBone bone = model.getBone(boneName);
            if (bone != null) {
                bone.setScale(scale);
                bone.setScaleChanged(true);

                boneSnapshots.get(bone.getName()).updateScale(scale);
                boneSnapshots.get(bone.getName()).startScaleAnim();
            }
        }

        // Smooth out transformations for bones that have not been changed
        double decayMultiplier = 5; // Transition speed
        for (GeometryBone bone : model.getBones().values()) {
            // Only bones that no layer set this frame are eased.
            if (!bone.isRotChanged()) {
                BoneSnapshot initialSnapshot = bone.getInitialSnapshot();
                BoneSnapshot saveSnapshot = boneSnapshots.get(bone.getName());

                // The first frame after a bone stops being driven ends the snapshot's rotation
                // animation at the current animTime.
                if (saveSnapshot.isRotProgress())
                    saveSnapshot.stopRotAnim(animTime);
                // Clamped to 1 so the blend never goes past the initial value.
                double percentageReset = Math.min((animTime - saveSnapshot.getResetRotTick()) * decayMultiplier, 1);
                if (!isStaticStop) {
                    bone.setRotationX((float) Mth.m_14139_(percentageReset, saveSnapshot.getCurrentRotation().x, initialSnapshot.getCurrentRotation().x));
                    bone.setRotationY((float) Mth.m_14139_(percentageReset, saveSnapshot.getCurrentRotation().y, initialSnapshot.getCurrentRotation().y));
                    bone.setRotationZ((float) Mth.m_14139_(percentageReset, saveSnapshot.getCurrentRotation().z, initialSnapshot.getCurrentRotation().z));
                } else {
                    bone.setRotationX(saveSnapshot.getCurrentRotation().x);
                    bone.setRotationY(saveSnapshot.getCurrentRotation().y);
                    bone.setRotationZ(saveSnapshot.getCurrentRotation().z);
                }

                // Once fully reset, the bone's current value becomes the saved value, so later
                // resets start from it.
                if (percentageReset >= 1)
                    saveSnapshot.updateRotation(bone.getRotation());
            }

            if (!bone.isPosChanged()) {
                BoneSnapshot initialSnapshot = bone.getInitialSnapshot();
                BoneSnapshot saveSnapshot = boneSnapshots.get(bone.getName());

                if (saveSnapshot.isPosProgress())
                    saveSnapshot.stopPosAnim(animTime);
                // Position easing measures from the position reset tick.
                double percentageReset = Math.min((animTime - saveSnapshot.getResetPosTick()) * decayMultiplier, 1);
                if (!isStaticStop) {
                    bone.setPosX((float) Mth.m_14139_(percentageReset, saveSnapshot.getCurrentPosition().x, initialSnapshot.getCurrentPosition().x));
                    bone.setPosY((float) Mth.m_14139_(percentageReset, saveSnapshot.getCurrentPosition().y, initialSnapshot.getCurrentPosition().y));
                    bone.setPosZ((float) Mth.m_14139_(percentageReset, saveSnapshot.getCurrentPosition().z, initialSnapshot.getCurrentPosition().z));
                } else {
                    bone.setPosX(saveSnapshot.getCurrentPosition().x);
                    bone.setPosY(saveSnapshot.getCurrentPosition().y);
                    bone.setPosZ(saveSnapshot.getCurrentPosition().z);
                }
                if (percentageReset >= 1)
                    saveSnapshot.updatePosition(bone.getPos());
            }

            if (!bone.isScaleChanged()) {
                BoneSnapshot initialSnapshot = bone.getInitialSnapshot();
                BoneSnapshot saveSnapshot = boneSnapshots.get(bone.getName());

                if (saveSnapshot.isScaleProgress())
                    saveSnapshot.stopScaleAnim(animTime);
                double percentageReset = Math.min((animTime - saveSnapshot.getResetScaleTick()) * decayMultiplier, 1);
                if (!isStaticStop) {
                    bone.setScaleX((float) Mth.m_14139_(percentageReset, saveSnapshot.getCurrentScale().x, initialSnapshot.getCurrentScale().x));
                    bone.setScaleY((float) Mth.m_14139_(percentageReset, saveSnapshot.getCurrentScale().y, initialSnapshot.getCurrentScale().y));
                    bone.setScaleZ((float) Mth.m_14139_(percentageReset, saveSnapshot.getCurrentScale().z, initialSnapshot.getCurrentScale().z));
                } else {
                    bone.setScaleX(saveSnapshot.getCurrentScale().x);
                    bone.setScaleY(saveSnapshot.getCurrentScale().y);
                    bone.setScaleZ(saveSnapshot.getCurrentScale().z);
                }
                if (percentageReset >= 1)
                    saveSnapshot.updateScale(bone.getScale());
            }
        }

        // Reset the change flags for all bones
        for (GeometryBone bone : model.getBones().values()) {
            bone.setRotChanged(false);
            bone.setPosChanged(false);
            bone.setScaleChanged(false);
        }

        // Mark that we've completed the first update
        isFirst = false;
    }

    /**
     * Returns -1 when the layer does not exist, otherwise seconds since the layer started.
     * Example: tickCount 60, start 20 gives 2.0.
     */
    public float getAnimationTick(String layerName, int tickCount) {
        if(this.animationLayers.get(layerName) == null) return -1;
        return (tickCount - this.animationLayers.get(layerName).getStartTime()) / 20.0f;
    }

    public boolean startAnimation(String layerName, @Nullable Animation animation, LoopMode loopMode, boolean isClientSide) {
        // The layer is created on both sides, with LOOP as its initial mode, before the side
        // check.
        AnimationLayer animationLayer = this.animationLayers.computeIfAbsent(layerName,name -> new AnimationLayer(name, Animation.EMPTY, LoopMode.LOOP, 0f, true));
        // The server never starts the layer itself; it only broadcasts the key, with a null
        // animation sent as the EMPTY key, and reports true.
        if (!isClientSide) {
            notifyClientsStart(this.object, layerName, animation == null ? Animation.EMPTY.getKey() : animation.getKey(), loopMode);
            return true;
        }

        // Start the animation in the animation layer
        return animationLayer.startAnimation(animation == null ? Animation.EMPTY : animation, loopMode, true, this.tickCount);
    }

    /**
     * Returns false on the server and for an unknown layer; only a client stop reports the layer's
     * own result. The layer stays in the map.
     */
    public boolean stopAnimation(String layerName, boolean isClientSide) {
        AnimationLayer animationLayer = this.animationLayers.get(layerName);
        if (animationLayer != null) {
            this.object.stopAnimationLayer(layerName);
            if (isClientSide) {
                return animationLayer.stopAnimation();
            } else {
                notifyClientsStop(this.object, layerName);
            }
        }
        return false;
    }

    public void notifyClientsStart(IAnimated entity, String layerName, String animationKey, LoopMode loopMode) {
        // PacketDistributor.ALL sends to every connected client, whether or not it tracks this
        // object.
        Networking.sendToClients(PacketDistributor.ALL.noArg(), new AnimationStartPacket(entity.getEntityId(), layerName, animationKey, loopMode));
    }

    public void notifyClientsStop(IAnimated entity, String layerName) {
        Networking.sendToClients(PacketDistributor.ALL.noArg(), new AnimationStopPacket(entity.getEntityId(), layerName));
    }

    /**
     * Never returns null: a missing layer is created with ONCE mode and kept.
     */
    public AnimationLayer getLayer(String layerName) {
        return this.animationLayers.computeIfAbsent(layerName, name -> new AnimationLayer(name, Animation.EMPTY, LoopMode.ONCE, 0f, false));
    }


    public void addAnimationLayer(String layerName) {
        // Leaves an existing layer untouched.
        this.animationLayers.putIfAbsent(layerName, new AnimationLayer(layerName, null, LoopMode.ONCE, 0f, false));
    }
    
    public void removeAnimationLayer(String layerName) {
        this.animationLayers.remove(layerName);
    }

    /**
     * Mutates and returns the map passed in. Existing entries are never replaced; new ones are
     * seeded from the bone's initial snapshot. With no model, a fresh empty map is returned and
     * the argument is left alone.
     */
    private Map<String, BoneSnapshot> updateBoneSnapshots(Map<String, BoneSnapshot> snapshots) {
        if (model == null) return new HashMap<>();

        model.getBones().values().forEach(bone ->
            snapshots.computeIfAbsent(bone.getName(), name -> {
            BoneSnapshot init = bone.getInitialSnapshot();
            return new BoneSnapshot(bone, init.getCurrentRotation(), init.getCurrentPosition(), init.getCurrentScale());
            })
        );

        return snapshots;
    }
}
