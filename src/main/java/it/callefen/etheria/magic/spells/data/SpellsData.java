package it.callefen.etheria.magic.spells.data;

import java.util.HashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Data;

/**
 * Every spell definition by id.
 */
@Data
@Builder
public class SpellsData {
    public static class SpellsDataBuilder {
        private Map<String, SpellData> spells = new HashMap<>();

        /** A spell with an id already present replaces it. */
        public SpellsDataBuilder spell(SpellData data) {
            this.spells.put(data.getId(), data);
            return this;
        }
    }

    private Map<String, SpellData> spells;

    SpellsData(Map<String, SpellData> spells) { this.spells = spells; }
}
