// Stand-in for the ethecore core library: it.callefen.ethecore.systems.animations.components.Animation.
package it.callefen.ethecore.systems.animations.components;

public class Animation {
}
