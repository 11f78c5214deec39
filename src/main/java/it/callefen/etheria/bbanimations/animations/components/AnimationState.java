/*
 * Two-value flag for whether an animation stops or continues.
 */
package it.callefen.etheria.bbanimations.animations.components;

public enum AnimationState {
    STOP,
    CONTINUE,
}
