// Stand-in for the ethecore core library: it.callefen.ethecore.systems.geometry.data.GeometryData.
package it.callefen.ethecore.systems.geometry.data;

public class GeometryData {
}
