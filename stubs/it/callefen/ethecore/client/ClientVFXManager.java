// Stand-in for the ethecore core library: it.callefen.ethecore.client.ClientVFXManager.
package it.callefen.ethecore.client;

public class ClientVFXManager {
}
