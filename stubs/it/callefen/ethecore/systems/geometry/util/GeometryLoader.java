// Stand-in for the ethecore core library: it.callefen.ethecore.systems.geometry.util.GeometryLoader.
package it.callefen.ethecore.systems.geometry.util;

public class GeometryLoader {
}
