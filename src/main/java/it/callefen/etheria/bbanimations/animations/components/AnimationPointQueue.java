/*
 * Adds no members to LinkedList; it only gives lists of animation points their own type.
 */
package it.callefen.etheria.bbanimations.animations.components;

import java.util.LinkedList;

public class AnimationPointQueue extends LinkedList<AnimationPoint> {

}
