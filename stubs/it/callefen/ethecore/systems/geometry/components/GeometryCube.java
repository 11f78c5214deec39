// Stand-in for the ethecore core library: it.callefen.ethecore.systems.geometry.components.GeometryCube.
package it.callefen.ethecore.systems.geometry.components;

public class GeometryCube {
}
