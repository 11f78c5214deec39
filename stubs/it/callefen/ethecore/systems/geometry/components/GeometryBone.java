// Stand-in for the ethecore core library: it.callefen.ethecore.systems.geometry.components.GeometryBone.
package it.callefen.ethecore.systems.geometry.components;

public class GeometryBone {
}
