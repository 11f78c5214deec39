// Stand-in for the ethecore core library: it.callefen.ethecore.systems.network.Networking.
package it.callefen.ethecore.systems.network;

public class Networking {
}
