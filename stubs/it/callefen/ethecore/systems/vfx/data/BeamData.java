// Stand-in for the ethecore core library: it.callefen.ethecore.systems.vfx.data.BeamData.
package it.callefen.ethecore.systems.vfx.data;

public class BeamData {
}
