// Stand-in for the ethecore core library: it.callefen.ethecore.systems.animations.util.AnimationsLoader.
package it.callefen.ethecore.systems.animations.util;

public class AnimationsLoader {
}
