// Stand-in for the ethecore core library: it.callefen.ethecore.systems.vfx.data.FogData.
package it.callefen.ethecore.systems.vfx.data;

public class FogData {
}
