// Replacement for the ethecore core library: it.callefen.ethecore.systems.animations.base.IAnimatedEntity.
package it.callefen.ethecore.systems.animations.base;

import net.minecraft.world.entity.Entity;

/** An animated entity. */
public interface IAnimatedEntity extends IAnimated {

    /** The entity itself (null if the implementer is not an Entity). */
    default Entity getAnimatedEntity() {
        return this instanceof Entity entity ? entity : null;
    }
}
