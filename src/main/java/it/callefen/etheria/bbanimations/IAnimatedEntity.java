/*
 * Entity flavour of IAnimated; it only redeclares the two abstract accessors, adding no behaviour.
 */
package it.callefen.etheria.bbanimations;

import it.callefen.etheria.bbanimations.animations.AnimationController;

public interface IAnimatedEntity extends IAnimated{

    @Override
    AnimationController getAnimationController();

    @Override
    int getEntityId();
}
