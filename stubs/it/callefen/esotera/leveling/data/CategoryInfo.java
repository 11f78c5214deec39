// Stand-in for the esotera skills mod: it.callefen.esotera.leveling.data.CategoryInfo.
package it.callefen.esotera.leveling.data;

public class CategoryInfo {
}
