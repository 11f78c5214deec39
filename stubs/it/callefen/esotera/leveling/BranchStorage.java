// Replacement for the esotera skills mod: it.callefen.esotera.leveling.BranchStorage (the registered skill branches, by id).
package it.callefen.esotera.leveling;

import it.callefen.esotera.leveling.data.BranchInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class BranchStorage {

    public static final Map<String, BranchInfo> BRANCHES = new LinkedHashMap<>();

    /** Registers a branch; a branch with the same id replaces the earlier one. */
    public static void register(BranchInfo branch) {
        BRANCHES.put(branch.getId(), branch);
    }
}
