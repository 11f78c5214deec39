package it.callefen.etheria.registry;

import it.callefen.etheria.Etheria;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraftforge.registries.DeferredRegister;

/**
 * Register of the mod's structure types, attached to the mod bus in Etheria. The mod's structures
 * (etheria:pyro, cryo, aero) are data-driven and use vanilla types, and their placement type
 * (etheria:fixed_chunk) lives in FeatureRegistry, so no type is registered here yet.
 */
public class StructureRegistry {

    public static final DeferredRegister<StructureType<?>> DEFERRED_REGISTRY_STRUCTURE =
            DeferredRegister.create(Registries.f_256938_, Etheria.MODID);
}
