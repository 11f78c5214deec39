// Stand-in for the ethecore core library: it.callefen.ethecore.systems.animations.base.IAnimatedEntity.
package it.callefen.ethecore.systems.animations.base;

public interface IAnimatedEntity {
}
