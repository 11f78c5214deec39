// Replacement for the ethecore core library: it.callefen.ethecore.systems.animations.base.IAnimated.
package it.callefen.ethecore.systems.animations.base;

import it.callefen.ethecore.systems.animations.controller.AnimationController;

/** Anything that owns an AnimationController (entities, block entities, inventory items). */
public interface IAnimated {
    AnimationController getController();
}
