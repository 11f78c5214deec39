// Stand-in for the ethecore core library: it.callefen.ethecore.systems.animations.components.AnimationFrame.
package it.callefen.ethecore.systems.animations.components;

public class AnimationFrame {
}
