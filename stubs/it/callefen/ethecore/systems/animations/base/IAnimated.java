// Stand-in for the ethecore core library: it.callefen.ethecore.systems.animations.base.IAnimated.
package it.callefen.ethecore.systems.animations.base;

public interface IAnimated {
}
