package it.callefen.etheria.magic.spells.data;

import com.mojang.datafixers.util.Pair;

import lombok.Builder;
import lombok.Getter;

/**
 * One scalable value of a spell (damage, radius, cooldown...): its value at level 0 (first) and at
 * the spell's max level (second).
 */
@Getter
@Builder
public class SpellModifier {
    private String id;
    private Pair<Float, Float> upgradeValue;

    public static SpellModifierBuilder builder(String id, float min, float max) {
        return new SpellModifierBuilder().id(id).upgradeValue(Pair.of(min, max));
    }
}
