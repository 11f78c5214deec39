// Stand-in for the esotera skills mod: it.callefen.esotera.leveling.data.MiniBranch.
package it.callefen.esotera.leveling.data;

public class MiniBranch {
}
