// Stand-in for the esotera skills mod: it.callefen.esotera.leveling.BranchStorage.
package it.callefen.esotera.leveling;

public class BranchStorage {
}
