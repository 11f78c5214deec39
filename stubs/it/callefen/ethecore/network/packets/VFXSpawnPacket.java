// Stand-in for the ethecore core library: it.callefen.ethecore.network.packets.VFXSpawnPacket.
package it.callefen.ethecore.network.packets;

public class VFXSpawnPacket {
}
