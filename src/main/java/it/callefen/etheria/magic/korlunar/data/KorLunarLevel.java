/*
 * Holds one level's number, ritual identifier and required item stacks. Lombok generates the
 * builder, getters, equals, hashCode and toString. The hand-written builder part adds stacks one
 * at a time.
 */
package it.callefen.etheria.magic.korlunar.data;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Data;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

@Data
@Builder
public class KorLunarLevel {

    private final int level;
    private final String ritual;
    private final List<ItemStack> ingredients;

    public static class KorLunarLevelBuilder {

        /**
         * Each builder gets its own empty list, so a level built without ingredient calls has an
         * empty list, not null.
         */
        private List<ItemStack> ingredients = new ArrayList<>();

        public KorLunarLevelBuilder ingredient(Item item, int count) {

            this.ingredients.add(new ItemStack(item, count));

            return this;
        }
    }
}
