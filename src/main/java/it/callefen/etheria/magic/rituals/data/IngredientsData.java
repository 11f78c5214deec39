/*
 * Collects IngredientData in a map keyed by each stack's m_41720_().m_5524_() value, filled one
 * entry per ing() call.
 */
package it.callefen.etheria.magic.rituals.data;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Data;

@Data
@Builder(builderClassName = "IngredientDataBuilder")
public class IngredientsData {
    public static class IngredientDataBuilder {
        private Map<String, IngredientData> ingredients = new LinkedHashMap<>();

        /**
         * The LinkedHashMap keeps first-insertion order; an entry with an existing key replaces
         * the value but keeps its original position.
         */
        public IngredientDataBuilder ing(IngredientData data) {
            this.ingredients.put(data.getIngredient().m_41720_().m_5524_(), data);
            return this;
        }
    }

    private Map<String, IngredientData> ingredients;

    IngredientsData(Map<String, IngredientData> ingredients) { this.ingredients = ingredients; }
}
