// Stand-in for the ethecore core library: it.callefen.ethecore.systems.animations.components.AnimationSet.
package it.callefen.ethecore.systems.animations.components;

public class AnimationSet {
}
