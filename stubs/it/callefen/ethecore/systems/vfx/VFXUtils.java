// Stand-in for the ethecore core library: it.callefen.ethecore.systems.vfx.VFXUtils.
package it.callefen.ethecore.systems.vfx;

public class VFXUtils {
}
