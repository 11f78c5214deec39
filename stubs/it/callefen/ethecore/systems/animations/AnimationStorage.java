// Stand-in for the ethecore core library: it.callefen.ethecore.systems.animations.AnimationStorage.
package it.callefen.ethecore.systems.animations;

public class AnimationStorage {
}
