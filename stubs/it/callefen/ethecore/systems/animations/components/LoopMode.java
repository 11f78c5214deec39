// Stand-in for the ethecore core library: it.callefen.ethecore.systems.animations.components.LoopMode.
package it.callefen.ethecore.systems.animations.components;

public class LoopMode {
}
