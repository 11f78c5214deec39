// Stand-in for the esotera skills mod: it.callefen.esotera.registry.CapabilityRegistry.
package it.callefen.esotera.registry;

public class CapabilityRegistry {
}
