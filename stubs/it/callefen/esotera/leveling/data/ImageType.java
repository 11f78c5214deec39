// Stand-in for the esotera skills mod: it.callefen.esotera.leveling.data.ImageType.
package it.callefen.esotera.leveling.data;

public class ImageType {
}
