// Stand-in for the ethecore core library: it.callefen.ethecore.registry.GeometryRegistry.
package it.callefen.ethecore.registry;

public class GeometryRegistry {
}
