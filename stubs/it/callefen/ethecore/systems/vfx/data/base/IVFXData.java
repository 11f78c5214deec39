// Stand-in for the ethecore core library: it.callefen.ethecore.systems.vfx.data.base.IVFXData.
package it.callefen.ethecore.systems.vfx.data.base;

public class IVFXData {
}
