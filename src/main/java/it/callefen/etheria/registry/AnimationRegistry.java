package it.callefen.etheria.registry;

import it.callefen.etheria.Etheria;

import net.minecraft.resources.ResourceLocation;

/**
 * Hands the mod's animation folder (assets/etheria/animations) to ethecore, so AnimationsLoader
 * reads it in common setup. Registering the folder again later is harmless.
 */
public class AnimationRegistry {

    private static final ResourceLocation ANIMATIONS_FOLDER = new ResourceLocation(Etheria.MODID, "animations");

    public static void init() {
        it.callefen.ethecore.registry.AnimationRegistry.registerAnimationsFolder(ANIMATIONS_FOLDER);
    }
}
