// Stand-in for the ethecore core library: it.callefen.ethecore.systems.animations.components.GeometryChanges.
package it.callefen.ethecore.systems.animations.components;

public class GeometryChanges {
}
