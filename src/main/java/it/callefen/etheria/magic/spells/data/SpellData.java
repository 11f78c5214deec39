package it.callefen.etheria.magic.spells.data;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Data;

/**
 * Definition of one spell: element name ("cryo", "pyro", ...), levels, ether cost, loot chance,
 * rarity ("common", "epic", "legendary") and its modifiers keyed by name.
 */
@Data
@Builder
public class SpellData {
    public static class SpellDataBuilder {
        private Map<String, SpellModifier> modifiers = new LinkedHashMap<>();

        /** A modifier with a name already present replaces it. */
        public SpellDataBuilder modifier(SpellModifier modifier) {
            this.modifiers.put(modifier.getId(), modifier);
            return this;
        }
    }

    public static SpellDataBuilder builder(String id) {
        return new SpellDataBuilder().id(id);
    }

    private String id;
    @Builder.Default private String element = "";
    @Builder.Default private int maxLevel = 1;
    private int requiredLevel;
    private float lootChance;
    private int requiredEther;
    @Builder.Default private String rare = "common";
    private Map<String, SpellModifier> modifiers;
}
