/*
 * Builder-made holder of an ItemStack list; addRune appends to it, so runeList must be set when
 * building.
 */
package it.callefen.etheria.magic.rituals.data;

import java.util.List;

import lombok.Builder;
import lombok.Data;
import net.minecraft.world.item.ItemStack;

@Data
@Builder
public class RunesData {
    private List<ItemStack> runeList;

    public void addRune(ItemStack rune) {
        runeList.add(rune);
    }
}
