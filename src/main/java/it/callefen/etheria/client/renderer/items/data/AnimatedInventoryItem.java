/*
 * Gives the item renderers an IAnimated owner for an AnimationController, created once in the
 * constructor with this object as its owner and returned unchanged on every getController call.
 */
package it.callefen.etheria.client.renderer.items.data;

import it.callefen.ethecore.systems.animations.base.IAnimated;
import it.callefen.ethecore.systems.animations.controller.AnimationController;

public class AnimatedInventoryItem implements IAnimated {

    AnimationController controller;

    public AnimatedInventoryItem() {
        this.controller = new AnimationController(this);
    }

    @Override
    public AnimationController getController() {
        return controller;
    }
}
