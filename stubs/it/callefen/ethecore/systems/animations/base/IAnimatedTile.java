// Replacement for the ethecore core library: it.callefen.ethecore.systems.animations.base.IAnimatedTile.
package it.callefen.ethecore.systems.animations.base;

import net.minecraft.world.level.block.entity.BlockEntity;

/** An animated block entity. */
public interface IAnimatedTile extends IAnimated {

    /** The block entity itself (null if the implementer is not a BlockEntity). */
    default BlockEntity getAnimatedTile() {
        return this instanceof BlockEntity tile ? tile : null;
    }
}
