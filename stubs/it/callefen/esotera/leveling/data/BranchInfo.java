// Stand-in for the esotera skills mod: it.callefen.esotera.leveling.data.BranchInfo.
package it.callefen.esotera.leveling.data;

public class BranchInfo {
}
