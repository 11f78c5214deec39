/*
 * Holds the full set of constellations keyed by their ids and assembles it with a fluent builder
 * that starts from an empty HashMap.
 */
package it.callefen.etheria.magemicon.data;

import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class MageMiconData {

    private Map<String, ConstellationInfo> constellations;

    MageMiconData(Map<String, ConstellationInfo> constellations) {
        this.constellations = constellations;
    }


    public static MageMiconDataBuilder builder() { return new MageMiconDataBuilder(); }

    public static class MageMiconDataBuilder {
        private Map<String, ConstellationInfo> constellations;

        MageMiconDataBuilder() {
            constellations = new HashMap<>();
        }

        /**
         * Keyed by getId(), so adding a constellation whose id is already present replaces the
         * earlier entry.
         */
        public MageMiconDataBuilder constellation(ConstellationInfo data) {
            this.constellations.put(data.getId(), data);
            return this;
        }

        public MageMiconDataBuilder constellation(Map<String, ConstellationInfo> skills) {
            this.constellations.putAll(skills);
            return this;
        }

        /**
         * Replaces the map itself rather than merging, so entries added before are dropped and
         * later constellation() calls write into the caller's map.
         */
        public MageMiconDataBuilder constellations(Map<String, ConstellationInfo> constellations) {
            this.constellations = constellations;
            return this;
        }

        /**
         * The built object shares this builder's map.
         */
        public MageMiconData build() { return new MageMiconData(constellations); }

        public String toString() {
            return "MageMiconData.MageMiconDataBuilder(constellations=" + this.constellations + ")";
        }
    }
}
