/*
 * Wraps one ItemStack for a ritual ingredient; if it is unset, build() fills in
 * ItemStack.f_41583_.
 */
package it.callefen.etheria.magic.rituals.data;

import lombok.Builder;
import lombok.Data;
import net.minecraft.world.item.ItemStack;

@Data
@Builder
public class IngredientData {
    @Builder.Default
    private ItemStack ingredient = ItemStack.f_41583_;

    IngredientData(ItemStack ingredient) { this.ingredient = ingredient; }
}
