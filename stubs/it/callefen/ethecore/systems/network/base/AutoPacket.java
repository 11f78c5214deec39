// Stand-in for the ethecore core library: it.callefen.ethecore.systems.network.base.AutoPacket.
package it.callefen.ethecore.systems.network.base;

public @interface AutoPacket {
}
