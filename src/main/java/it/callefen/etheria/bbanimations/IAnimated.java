/*
 * Contract for objects driven by an AnimationController, exposing an id plus their controller.
 */
package it.callefen.etheria.bbanimations;

import it.callefen.etheria.bbanimations.animations.AnimationController;
import it.callefen.etheria.bbanimations.animations.data.Animation;

import java.util.Map;

public interface IAnimated {
    int getEntityId();

    AnimationController getAnimationController();

    default Map<String, Animation> getAnimations() {
        return Map.of();
    }

    /**
     * Called by AnimationController.stopAnimation for an existing layer; does nothing by default.
     */
    default void stopAnimationLayer(String layerName) {
    }
}
