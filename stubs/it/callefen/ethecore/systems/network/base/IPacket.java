// Stand-in for the ethecore core library: it.callefen.ethecore.systems.network.base.IPacket.
package it.callefen.ethecore.systems.network.base;

public class IPacket {
}
