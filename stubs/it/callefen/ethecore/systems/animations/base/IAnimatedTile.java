// Stand-in for the ethecore core library: it.callefen.ethecore.systems.animations.base.IAnimatedTile.
package it.callefen.ethecore.systems.animations.base;

public interface IAnimatedTile {
}
