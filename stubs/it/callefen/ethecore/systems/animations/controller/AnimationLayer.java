// Stand-in for the ethecore core library: it.callefen.ethecore.systems.animations.controller.AnimationLayer.
package it.callefen.ethecore.systems.animations.controller;

public class AnimationLayer {
}
