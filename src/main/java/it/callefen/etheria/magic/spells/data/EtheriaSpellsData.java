package it.callefen.etheria.magic.spells.data;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class EtheriaSpellsData {
    /**
     * Defaults to a SpellsData with an empty map, so getSpells() is non-null even when the builder
     * never sets it.
     */
    @Builder.Default
    private SpellsData spells = SpellsData.builder().build();

    EtheriaSpellsData(SpellsData spells) { this.spells = spells; }
}
