/*
 * Holds the book categories keyed by id; each category() call adds one to a LinkedHashMap, so
 * iteration follows insertion order.
 */
package it.callefen.etheria.magic.magemicon.data;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;

/**
 * Every book category by id, in the order they were added.
 */
@Getter
@Builder
public class CategoriesData {
    private Map<String, CategoryData> categories;

    public static class CategoriesDataBuilder {
        private Map<String, CategoryData> categories = new LinkedHashMap<>();

        public CategoriesDataBuilder category(CategoryData category) {
            // A repeated id replaces the earlier category but keeps its original place in the
            // order.
            this.categories.put(category.getId(), category);
            return this;
        }
    }
}
