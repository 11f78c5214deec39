// Stand-in for the esotera skills mod: it.callefen.esotera.capability.SyncCapabilityManager.
package it.callefen.esotera.capability;

public class SyncCapabilityManager {
}
