/*
 * Creates the world-generation DeferredRegisters in the "etheria" namespace: features, structure
 * processors, biome source codecs, chunk generator codecs, structure placement types and biomes.
 * Static fields fill them with suppliers, and register(bus) attaches all six to an event bus,
 * after which the RegistryObject handles resolve. HYDRO and ENIGMA are plain ResourceKeys built
 * here, not registrations, and they name etheria:hydro and etheria:enigma.
 */
package it.callefen.etheria.registry;

import com.mojang.serialization.Codec;

import it.callefen.etheria.handlers.RemoveWaterProcessor;
import it.callefen.etheria.world.feature.EtherSourceFeature;
import it.callefen.etheria.world.lands.EtheraChunkGenerator;
import it.callefen.etheria.world.lands.EtheriaBiomeSource;
import it.callefen.etheria.world.structures.data.FixedChunkPlacement;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registro di tutte le Feature, BiomeSource, ChunkGenerator, Biome e simili.
 * Include la configurazione della dimensione Lands
 * (EtheraChunkGenerator + EtheriaBiomeSource + biomi HYDRO / ENIGMA).
 */
public class FeatureRegistry {

    // -------------------------------------------------------------------------
    // Feature e processori
    // -------------------------------------------------------------------------

    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(ForgeRegistries.FEATURES, "etheria");

    /**
     * Built from the Registries key f_256983_ rather than a ForgeRegistries constant, a form that
     * DeferredRegister.create also accepts.
     */
    public static final DeferredRegister<StructureProcessorType<?>> PROCESSORS = DeferredRegister.create(Registries.f_256983_, "etheria");

    /**
     * The outer lambda is the supplier that DeferredRegister calls at registration. The inner
     * lambda is the StructureProcessorType itself, whose single method returns
     * RemoveWaterProcessor.CODEC.
     */
    public static final RegistryObject<StructureProcessorType<RemoveWaterProcessor>> REMOVE_WATER =
            PROCESSORS.register("remove_water_processor", () -> () -> RemoveWaterProcessor.CODEC);
    /**
     * EtherSourceFeature is typed on NoneFeatureConfiguration, meaning it takes no per-placement
     * settings, and it is built with NoneFeatureConfiguration.f_67815_.
     */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> ETHER_SOURCE =
            FEATURES.register("ether_source", () -> new EtherSourceFeature(NoneFeatureConfiguration.f_67815_));

    // -------------------------------------------------------------------------
    // BiomeSource / ChunkGenerator / Biome (dimensione Lands)
    // -------------------------------------------------------------------------

    public static final DeferredRegister<Codec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(Registries.f_256826_, "etheria");

    /**
     * Holds codecs rather than generator instances, and ETHERA_GEN_CODEC is the only entry added
     * to it here.
     */
    public static final DeferredRegister<Codec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.f_256783_, "etheria");

    /**
     * Attached to the bus in register, although no field in this class adds an entry to it. HYDRO
     * and ENIGMA only point into the same registry by key.
     */
    public static final DeferredRegister<Biome> BIOMES =
            DeferredRegister.create(Registries.f_256952_, "etheria");

    // -------------------------------------------------------------------------
    // Placement type (es. fixed-chunk per strutture del mod)
    // -------------------------------------------------------------------------

    public static final DeferredRegister<StructurePlacementType<?>> PLACEMENT_TYPES =
            DeferredRegister.create(Registries.f_256888_, "etheria");

    /**
     * Uses the same two-level lambda as REMOVE_WATER: the inner lambda is the
     * StructurePlacementType returning FixedChunkPlacement.CODEC, registered as
     * etheria:fixed_chunk.
     */
    public static final RegistryObject<StructurePlacementType<FixedChunkPlacement>> FIXED_CHUNK =
            PLACEMENT_TYPES.register("fixed_chunk", () -> () -> FixedChunkPlacement.CODEC);

    // -------------------------------------------------------------------------
    // ResourceKey dei biomi
    // -------------------------------------------------------------------------

    public static final ResourceKey<Biome> HYDRO  = createKey("hydro");
    /**
     * Both keys are built during class initialization through createKey below, since a static
     * method can be called from a field declared before it.
     */
    public static final ResourceKey<Biome> ENIGMA = createKey("enigma");

    /**
     * Pairs the registry key f_256952_, the same one BIOMES uses, with a location in the etheria
     * namespace. For example, createKey("enigma") gives the key for etheria:enigma.
     */
    private static ResourceKey<Biome> createKey(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("etheria", name));
    }

    // -------------------------------------------------------------------------
    // Codec dei generatori / biome source della dimensione
    // -------------------------------------------------------------------------

    public static final RegistryObject<Codec<EtheraChunkGenerator>> ETHERA_GEN_CODEC =
            CHUNK_GENERATORS.register("ethera_chunk_gen", () -> EtheraChunkGenerator.CODEC);

    /**
     * The handle is ETHERA_SOURCE with path ethera_source, while the codec comes from
     * EtheriaBiomeSource, so the spelling differs between id and class.
     */
    public static final RegistryObject<Codec<EtheriaBiomeSource>> ETHERA_SOURCE =
            BIOME_SOURCES.register("ethera_source", () -> EtheriaBiomeSource.CODEC);

    // -------------------------------------------------------------------------
    // Registrazione sul bus
    // -------------------------------------------------------------------------

    public static void register(IEventBus bus) {
        // Calling this loads the class first, so every static register call above has already run.
        // Each DeferredRegister must be attached before the registry events fire, and one left out
        // keeps its RegistryObjects empty, so get() on them fails.
        FEATURES.register(bus);
        PROCESSORS.register(bus);
        BIOME_SOURCES.register(bus);
        CHUNK_GENERATORS.register(bus);
        PLACEMENT_TYPES.register(bus);
        BIOMES.register(bus);
    }
}
