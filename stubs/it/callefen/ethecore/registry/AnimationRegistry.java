// Stand-in for the ethecore core library: it.callefen.ethecore.registry.AnimationRegistry.
package it.callefen.ethecore.registry;

public class AnimationRegistry {
}
