// Stand-in for the ethecore core library: it.callefen.ethecore.systems.animations.components.AnimationSequence.
package it.callefen.ethecore.systems.animations.components;

public class AnimationSequence {
}
