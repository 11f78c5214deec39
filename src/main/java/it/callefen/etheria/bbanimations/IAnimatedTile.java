/*
 * IAnimated for tiles, which need to supply only a controller.
 */
package it.callefen.etheria.bbanimations;

import it.callefen.etheria.bbanimations.animations.AnimationController;

public interface IAnimatedTile extends IAnimated{

    @Override
    AnimationController getAnimationController();

    @Override
    default int getEntityId() {
        // Every tile reports id 0, which notifyClientsStart and notifyClientsStop put into their
        // packets.
        return 0;
    }
}
