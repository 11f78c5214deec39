/*
 * Holds one bone's rotation, position and scale, together with the playback state of an
 * AnimationLayer: a snapshot, the elapsed time and a playing flag. apply and the two setters
 * return this, so calls can be chained.
 */
package it.callefen.etheria.bbanimations.geometry.components;

import it.callefen.etheria.bbanimations.animations.components.AnimationLayer;
import it.callefen.etheria.bbanimations.geometry.data.BoneSnapshot;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.joml.Vector3f;

@Data
@AllArgsConstructor
public class BoneTransform {
    private String boneName;
    private Vector3f rotation;
    private Vector3f position;
    private Vector3f scale;
    private AnimationLayer animationLayer;
    private BoneSnapshot snapshot;
    private float currentTime;
    private boolean isPlaying;

    /**
     * The vectors are stored by reference, so later changes to the caller's vectors show through
     * here.
     */
    public BoneTransform apply(String boneName, Vector3f rot, Vector3f pos, Vector3f scale) {
        this.boneName = boneName;
        this.rotation = rot;
        this.position = pos;
        this.scale = scale;

        return this;
    }

    /**
     * Starts playing at time zero, with the name, vectors and snapshot left null until apply or
     * the setters fill them.
     */
    public BoneTransform(AnimationLayer animationLayer) {
        this.animationLayer = animationLayer;
        this.currentTime = 0.0f;
        this.isPlaying = true;
    }

    /**
     * Lombok skips generating a setter with this name, so this chainable version is the one in
     * use.
     */
    public BoneTransform setBoneName(String name) {
        this.boneName = name;

        return this;
    }

    public BoneTransform setSnapshot(BoneSnapshot snapshot) {
        this.snapshot = snapshot;

        return this;
    }

    /**
     * Switching layers rewinds currentTime but leaves isPlaying unchanged.
     */
    public void setAnimationLayer(AnimationLayer animationLayer){
        this.animationLayer = animationLayer;
        this.currentTime = 0.0f;
    }

    /**
     * Checks if the animation is playing
     * @return true if the animation is playing
     */
    public boolean isPlaying(){
        return isPlaying;
    }


    /**
     * Plays the animation
     */
    public void play(){
        isPlaying = true;
    }

    /**
     * Stops the animation
     */
    public void stop(){
        isPlaying = false;
    }
}
