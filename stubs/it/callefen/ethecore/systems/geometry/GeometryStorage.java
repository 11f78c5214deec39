// Stand-in for the ethecore core library: it.callefen.ethecore.systems.geometry.GeometryStorage.
package it.callefen.ethecore.systems.geometry;

public class GeometryStorage {
}
