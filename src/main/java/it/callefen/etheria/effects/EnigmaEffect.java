/*
 * Harmful status effect tinted with the RGB of EnigmaUtils.startColor, adding no behaviour of its
 * own.
 */
package it.callefen.etheria.effects;

import it.callefen.etheria.magic.enigma.EnigmaUtils;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class EnigmaEffect extends MobEffect {

    public EnigmaEffect() {
        super(MobEffectCategory.HARMFUL, EnigmaUtils.startColor.getRGB());
    }

}
