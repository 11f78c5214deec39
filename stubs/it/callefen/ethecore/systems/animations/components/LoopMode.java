// Replacement for the ethecore core library: it.callefen.ethecore.systems.animations.components.LoopMode.
package it.callefen.ethecore.systems.animations.components;

/** How a layer plays its animation: LOOP wraps around the length, ONCE finishes after it. */
public enum LoopMode {
    LOOP,
    ONCE
}
