// Stand-in for the ethecore core library: it.callefen.ethecore.systems.animations.controller.AnimationController.
package it.callefen.ethecore.systems.animations.controller;

public class AnimationController {
}
