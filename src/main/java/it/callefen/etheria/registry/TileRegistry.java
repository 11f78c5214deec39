/*
 * Registers every block entity type of the mod in the etheria namespace through one deferred
 * register, each tied to the block fetched from BlockRegistry. Each supplier calls the builder
 * m_155273_ with a tile factory and that block, then calls m_58966_ with null, and hands the
 * result to Forge when registration fires. Most tiles are built from a constructor reference. The
 * ether altar, the five pedestal types and the two seal pedestal types instead use a lambda that
 * passes in their own registered type, which lets several registry entries share one tile class.
 */
package it.callefen.etheria.registry;

import it.callefen.etheria.tiles.AltarOfAdaptationTile;
import it.callefen.etheria.tiles.BeamEmitterTile;
import it.callefen.etheria.tiles.BeamRefractorTile;
import it.callefen.etheria.tiles.BossTile;
import it.callefen.etheria.tiles.ControlAltarTile;
import it.callefen.etheria.tiles.EffectsTile;
import it.callefen.etheria.tiles.ElementalObeliskTile;
import it.callefen.etheria.tiles.EnigmaGeyser;
import it.callefen.etheria.tiles.EtherAltarTile;
import it.callefen.etheria.tiles.EtherCollectorTile;
import it.callefen.etheria.tiles.EtherDistributorTile;
import it.callefen.etheria.tiles.EtherLoomTile;
import it.callefen.etheria.tiles.EtherPedestalTile;
import it.callefen.etheria.tiles.EtherPrismTile;
import it.callefen.etheria.tiles.EtherSourceTile;
import it.callefen.etheria.tiles.EtherTranslatorTile;
import it.callefen.etheria.tiles.IceSourceTile;
import it.callefen.etheria.tiles.KorLunarTile;
import it.callefen.etheria.tiles.RunicPedestalTile;
import it.callefen.etheria.tiles.SealPedestalTile;
import it.callefen.etheria.tiles.TrialTile;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class TileRegistry {
    /**
     * TILES must be registered on the mod event bus for any entry below to exist, and until
     * registration runs these RegistryObjects hold no value to get.
     */
    public static final DeferredRegister<BlockEntityType<?>> TILES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "etheria");

    //ETHER COMPLEX
    public static final RegistryObject<BlockEntityType<EtherSourceTile>> ETHER_SOURCE = TILES.register("ether_source", () -> BlockEntityType.Builder.m_155273_(EtherSourceTile::new, BlockRegistry.ETHER_SOURCE.get()).m_58966_(null));
    /**
     * BlockRegistry.ETHER_COLLECTOR.get() sits inside the supplier, so it is read only when block
     * entity types register, after Forge has registered blocks. Evaluating it when the field is
     * initialized would find the block not yet present.
     */
    public static final RegistryObject<BlockEntityType<EtherCollectorTile>> ETHER_COLLECTOR = TILES.register("ether_collector", () -> BlockEntityType.Builder.m_155273_(EtherCollectorTile::new, BlockRegistry.ETHER_COLLECTOR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<IceSourceTile>> ICE_SOURCE = TILES.register("ice_source", () -> BlockEntityType.Builder.m_155273_(IceSourceTile::new, BlockRegistry.ICE_SOURCE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<EnigmaGeyser>> ENIGMA_GEYSER = TILES.register("enigma_geyser", () -> BlockEntityType.Builder.m_155273_(EnigmaGeyser::new, BlockRegistry.ENIGMA_GEYSER.get()).m_58966_(null));

    /**
     * The inner lambda reads TileRegistry.ETHER_ALTAR itself, which Java allows in a field's own
     * initializer only through the qualified name. This works because the lambda runs only when a
     * tile is created, after this field and its registry entry are filled.
     */
    public static final RegistryObject<BlockEntityType<EtherAltarTile>> ETHER_ALTAR = TILES.register("ether_altar", () -> BlockEntityType.Builder.m_155273_((pos, state) -> new EtherAltarTile(TileRegistry.ETHER_ALTAR.get(), pos, state), BlockRegistry.ETHER_ALTAR.get()).m_58966_(null));
    /**
     * Constructor references such as KorLunarTile::new must fit the same factory shape as the
     * lambdas that take pos and state, since no type is passed in.
     */
    public static final RegistryObject<BlockEntityType<KorLunarTile>> KOR_LUNAR = TILES.register("kor_lunar", () -> BlockEntityType.Builder.m_155273_(KorLunarTile::new, BlockRegistry.KOR_LUNAR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<AltarOfAdaptationTile>> ALTAR_OF_ADAPTATION = TILES.register("altar_of_adaptation", () -> BlockEntityType.Builder.m_155273_(AltarOfAdaptationTile::new, BlockRegistry.ALTAR_OF_ADAPTATION.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ControlAltarTile>> CONTROL_ALTAR = TILES.register("control_altar", () -> BlockEntityType.Builder.m_155273_(ControlAltarTile::new, BlockRegistry.CONTROL_ALTAR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ElementalObeliskTile>> ELEMENTAL_OBELISK = TILES.register("elemental_obelisk", () -> BlockEntityType.Builder.m_155273_(ElementalObeliskTile::new, BlockRegistry.ELEMENTAL_OBELISK.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<EffectsTile>> EFFECTS = TILES.register("effects", () -> BlockEntityType.Builder.m_155273_(EffectsTile::new, BlockRegistry.EFFECTS.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<EtherDistributorTile>> ETHER_DISTRIBUTOR = TILES.register("ether_distributor", () -> BlockEntityType.Builder.m_155273_(EtherDistributorTile::new, BlockRegistry.ETHER_DISTRIBUTOR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<RunicPedestalTile>> RUNIC_PEDESTAL = TILES.register("runic_pedestal", () -> BlockEntityType.Builder.m_155273_(RunicPedestalTile::new, BlockRegistry.RUNIC_PEDESTAL.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<EtherPrismTile>> ETHER_PRISM = TILES.register("ether_prism", () -> BlockEntityType.Builder.m_155273_(EtherPrismTile::new, BlockRegistry.ETHER_PRISM.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<TrialTile>> TRIAL = TILES.register("trial", () -> BlockEntityType.Builder.m_155273_(TrialTile::new, BlockRegistry.TRIAL.get()).m_58966_(null));


    /**
     * The five pedestal entries from here share EtherPedestalTile, and each factory passes its own
     * entry's type. A tile made for the cryo pedestal block therefore carries CRYO_PEDESTAL's
     * type, not ETHER_PEDESTAL's. Copying a line without changing both the self-reference and the
     * block would bind tiles to the wrong type.
     */
    public static final RegistryObject<BlockEntityType<EtherPedestalTile>> ETHER_PEDESTAL = TILES.register("ether_pedestal", () -> BlockEntityType.Builder.m_155273_((pos, state) -> new EtherPedestalTile(TileRegistry.ETHER_PEDESTAL.get(), pos, state), BlockRegistry.ETHER_PEDESTAL.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<EtherPedestalTile>> CRYO_PEDESTAL = TILES.register("cryo_pedestal", () -> BlockEntityType.Builder.m_155273_((pos, state) -> new EtherPedestalTile(TileRegistry.CRYO_PEDESTAL.get(), pos, state), BlockRegistry.CRYO_PEDESTAL.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<EtherPedestalTile>> PYRO_PEDESTAL = TILES.register("pyro_pedestal", () -> BlockEntityType.Builder.m_155273_((pos, state) -> new EtherPedestalTile(TileRegistry.PYRO_PEDESTAL.get(), pos, state), BlockRegistry.PYRO_PEDESTAL.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<EtherPedestalTile>> AERO_PEDESTAL = TILES.register("aero_pedestal", () -> BlockEntityType.Builder.m_155273_((pos, state) -> new EtherPedestalTile(TileRegistry.AERO_PEDESTAL.get(), pos, state), BlockRegistry.AERO_PEDESTAL.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<EtherPedestalTile>> HYDRO_PEDESTAL = TILES.register("hydro_pedestal", () -> BlockEntityType.Builder.m_155273_((pos, state) -> new EtherPedestalTile(TileRegistry.HYDRO_PEDESTAL.get(), pos, state), BlockRegistry.HYDRO_PEDESTAL.get()).m_58966_(null));

    /**
     * The two seal pedestals follow the same pattern with SealPedestalTile, each passing its own
     * type and its own block.
     */
    public static final RegistryObject<BlockEntityType<SealPedestalTile>> CRYO_SEAL_PEDESTAL = TILES.register("cryo_seal_pedestal", () -> BlockEntityType.Builder.m_155273_((pos, state) -> new SealPedestalTile(TileRegistry.CRYO_SEAL_PEDESTAL.get(), pos, state), BlockRegistry.CRYO_SEAL_PEDESTAL.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<SealPedestalTile>> PYRO_SEAL_PEDESTAL = TILES.register("pyro_seal_pedestal", () -> BlockEntityType.Builder.m_155273_((pos, state) -> new SealPedestalTile(TileRegistry.PYRO_SEAL_PEDESTAL.get(), pos, state), BlockRegistry.PYRO_SEAL_PEDESTAL.get()).m_58966_(null));

    /**
     * The field is TRANSLATOR and the block is BlockRegistry.TRANSLATOR, but the saved id is
     * etheria:ether_translator. Changing the id string breaks the lookup of tiles already saved
     * under it.
     */
    public static final RegistryObject<BlockEntityType<EtherTranslatorTile>> TRANSLATOR = TILES.register("ether_translator", () -> BlockEntityType.Builder.m_155273_(EtherTranslatorTile::new, BlockRegistry.TRANSLATOR.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<BeamEmitterTile>> BEAM_EMITTER = TILES.register("beam_emitter", () -> BlockEntityType.Builder.m_155273_(BeamEmitterTile::new, BlockRegistry.BEAM_EMITTER.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<BeamRefractorTile>> BEAM_REFRACTOR = TILES.register("beam_refractor", () -> BlockEntityType.Builder.m_155273_(BeamRefractorTile::new, BlockRegistry.BEAM_REFRACTOR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<EtherLoomTile>> ETHER_LOOM = TILES.register("ether_loom", () -> BlockEntityType.Builder.m_155273_(EtherLoomTile::new, BlockRegistry.ETHER_LOOM.get()).m_58966_(null));
    /**
     * A new tile type needs its block already in BlockRegistry and an id string not used elsewhere
     * in this register, since Forge rejects duplicate names in one deferred register.
     */
    public static final RegistryObject<BlockEntityType<BossTile>> BOSS_BLOCK = TILES.register("boss_block", () -> BlockEntityType.Builder.m_155273_(BossTile::new, BlockRegistry.BOSS_BLOCK.get()).m_58966_(null));
}
