/*
 * Describes one ritual: its level and ether cost, element, difficulty, result, and keyed
 * ingredient and rune maps. The hand-written builder starts both maps empty and adds one entry per
 * ingredient() call. Because the builder's id method is private, builder(String) is the only way
 * to set id.
 */
package it.callefen.etheria.magic.rituals.data;

import it.callefen.etheria.items.RuneItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.rituals.RitualResult;

import java.util.HashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Data;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

@Data
@Builder
public class RitualData {
    public static class RitualDataBuilder {
        private Map<String, Ingredient> ingredients;
        private Map<String, RuneItem> runes;

        {
            // The builder fields start empty so ingredient() can put without a null check, and
            // build() hands over non-null maps unless they are replaced.
            this.ingredients = new HashMap<>();
            this.runes = new HashMap<>();
        }

        /**
         * The key is the item's m_5524_() value alone, so a second stack of the same item replaces
         * the first.
         */
        public RitualDataBuilder ingredient(ItemStack data) {
            this.ingredients.put(data.m_41720_().m_5524_(), Ingredient.m_43927_(data));
            return this;
        }

        public RitualDataBuilder ingredient(Item data) {
            String id = data.m_5524_();
            // The suffix is the map size plus one: with two entries already, item id x becomes
            // x_3, so repeats of one item stay as separate entries.
            String newid = id + "_" + (this.ingredients.size() + 1);
            this.ingredients.put(newid, Ingredient.m_43929_(data));
            return this;
        }

        public RitualDataBuilder rune(RuneItem data) {
            return this;
        }

        private RitualDataBuilder id(String id) {
            this.id = id;
            return this;
        }

    }

    public static RitualDataBuilder builder() {
        return new RitualDataBuilder();
    }

    public static RitualDataBuilder builder(String id) {
        return new RitualDataBuilder().id(id);
    }

    private String id;
    @Builder.Default private int requiredLevel = 0;
    @Builder.Default private int requiredEther = 10;
    @Builder.Default private boolean isEnigma = false;
    @Builder.Default private float crashChance = 0.0F;
    @Builder.Default private String description = "";
    private Ingredient mainIngredient;
    private Map<String, Ingredient> ingredients;
    private Map<String, RuneItem> runes;
    @Builder.Default private Element element = Element.ETHER;
    @Builder.Default private RitualDifficulty ritualDifficulty = RitualDifficulty.BASIC;
    @Builder.Default private RitualResult result = new RitualResult();

}
