// Stand-in for the ethecore core library: it.callefen.ethecore.systems.base.CustomTileRenderer.
package it.callefen.ethecore.systems.base;

public class CustomTileRenderer<T> {
}
