/*
 * Ritual holds one ritual's definition: id, main ingredient, element, difficulty, ingredients,
 * runes, ether cost, result, crash chance and the active and enigma flags. The constructor picks
 * the element: an ETHER ritual whose result is not an EnigmaResult takes the element of its result
 * item when that item is an IElementItem with a non-null element. NBT reading and writing hand the
 * whole object to NbtUtils. The fields marked @AutoSerialize are the ones flagged for that;
 * ingredients, runes and result carry no mark.
 */
package it.callefen.etheria.magic.rituals;

import it.callefen.etheria.items.RuneItem;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.rituals.data.RitualDifficulty;
import it.callefen.etheria.magic.rituals.results.EnigmaResult;
import it.callefen.etheria.utils.NbtUtils;
import it.callefen.etheria.utils.annotations.AutoSerialize;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.common.util.INBTSerializable;

@NoArgsConstructor
@Data
public class Ritual implements INBTSerializable<CompoundTag> {
    @AutoSerialize
    private String id;
    private Ingredient mainIngredient;
    @AutoSerialize
    private Element element;
    @AutoSerialize
    private RitualDifficulty ritualDifficulty;
    private List<Ingredient> ingredientList;
    private List<RuneItem> runeItems;
    @AutoSerialize
    private int etherAmount;
    private RitualResult ritualResult;
    @AutoSerialize
    private boolean active = false;

    @AutoSerialize
    private boolean isEnigma = false;

    @AutoSerialize
    private float crashChance;

    public Ritual(String id, Ingredient mainIngredient, Element element, RitualDifficulty ritualDifficulty, List<Ingredient> ingredientList, int etherAmount, RitualResult ritualResult, float crashChance) {
        // ritualResult and element must be non-null, because the element check below calls methods
        // on both. runeItems is not set here, so it stays null until its setter is called.
        this.id = id;
        this.mainIngredient = mainIngredient;
        this.ritualDifficulty = ritualDifficulty;
        this.ingredientList = ingredientList;
        this.etherAmount = etherAmount;
        this.ritualResult = ritualResult;
        this.crashChance = crashChance;

        // Un rituale di etere eredita l'elemento dell'oggetto risultante, se ne ha uno
        if (!ritualResult.getResultItem().m_41619_() && !(ritualResult instanceof EnigmaResult) && element.equals(Element.ETHER)) {

            ItemStack itemStack = ritualResult.getResultItem();
            if (itemStack.m_41720_() instanceof IElementItem item) {
                if (item.getElement() != null) {
                    // Only the parameter is reassigned here. A null item element keeps ETHER.
                    element = item.getElement();
                }
            }
        }

        // The field is set last so that it gets either the inherited element or the one passed in.
        this.element = element;
    }

    @Override
    public CompoundTag serializeNBT() {
        return NbtUtils.serialize(this);
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        NbtUtils.deserialize(this, tag);
    }
}
