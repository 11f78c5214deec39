// Replacement for the esotera skills mod: it.callefen.esotera.leveling.data.MiniBranch (the built-in skill branches that gain XP).
package it.callefen.esotera.leveling.data;

import java.util.Locale;

public enum MiniBranch {
    COMBAT,
    MINING,
    WOODCUTTING,
    FARMING,
    FISHING,
    EXPLORATION,
    MAGIC;

    /** The key of this branch in a player's XP and level maps, e.g. "esotera:mining". */
    public String getId() {
        return "esotera:" + name().toLowerCase(Locale.ROOT);
    }
}
