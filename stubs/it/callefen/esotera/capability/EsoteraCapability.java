// Stand-in for the esotera skills mod: it.callefen.esotera.capability.EsoteraCapability.
package it.callefen.esotera.capability;

public class EsoteraCapability {
}
