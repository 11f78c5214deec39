/*
 * Registers one mob effect, enigma, in the etheria namespace through a DeferredRegister. EFFECTS
 * has to be registered on the mod event bus before ENIGMA can resolve.
 */
package it.callefen.etheria.registry;

import it.callefen.etheria.effects.EnigmaEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class EffectRegistry {
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(
        ForgeRegistries.MOB_EFFECTS,
        "etheria"
    );

    /**
     * EnigmaEffect::new is a supplier, so the effect is only built when registration runs.
     */
    public static final RegistryObject<MobEffect> ENIGMA = EFFECTS.register(
        "enigma",
        EnigmaEffect::new
    );
}
