/*
 * Declares the mod's blocks and block items through Forge DeferredRegisters under the "etheria"
 * namespace and attaches them to the mod event bus in register. Each BLOCKS entry gets an
 * EtheriaBlockItem added straight into ITEMS, while BLOCKS_LIST entries get theirs through
 * ItemModelGenerator.registerBlock into ITEMS_LIST, with SOLAR_LOTUS left out. The static
 * RegistryObject fields resolve only after the bus fires the registry events, so get() on them has
 * to wait until then.
 */
package it.callefen.etheria.registry;

import it.callefen.etheria.blocks.AeroPedestal;
import it.callefen.etheria.blocks.AltarOfAdaptation;
import it.callefen.etheria.blocks.BeamEmitter;
import it.callefen.etheria.blocks.BeamRefractor;
import it.callefen.etheria.blocks.BossBlock;
import it.callefen.etheria.blocks.BraizerBlock;
import it.callefen.etheria.blocks.ControlAltar;
import it.callefen.etheria.blocks.CryoPedestal;
import it.callefen.etheria.blocks.CryoSealPedestal;
import it.callefen.etheria.blocks.EffectsBlock;
import it.callefen.etheria.blocks.ElementalObelisk;
import it.callefen.etheria.blocks.EnigmaBlackstoneBlock;
import it.callefen.etheria.blocks.EnigmaGeyserBlock;
import it.callefen.etheria.blocks.EnigmaSeal;
import it.callefen.etheria.blocks.EtherAltar;
import it.callefen.etheria.blocks.EtherAnvil;
import it.callefen.etheria.blocks.EtherCollector;
import it.callefen.etheria.blocks.EtherDistributor;
import it.callefen.etheria.blocks.EtherLoom;
import it.callefen.etheria.blocks.EtherOre;
import it.callefen.etheria.blocks.EtherPedestal;
import it.callefen.etheria.blocks.EtherPrism;
import it.callefen.etheria.blocks.EtherSource;
import it.callefen.etheria.blocks.EtherTranslatorBlock;
import it.callefen.etheria.blocks.HydroPedestal;
import it.callefen.etheria.blocks.IceSource;
import it.callefen.etheria.blocks.KorLunar;
import it.callefen.etheria.blocks.KorLunarTreeBlock;
import it.callefen.etheria.blocks.PyroPedestal;
import it.callefen.etheria.blocks.PyroSealPedestal;
import it.callefen.etheria.blocks.RunicPedestal;
import it.callefen.etheria.blocks.SolarLotusBlock;
import it.callefen.etheria.blocks.SourceCoralBlock;
import it.callefen.etheria.blocks.SourceOre;
import it.callefen.etheria.blocks.SpatialAnchor;
import it.callefen.etheria.blocks.TrialBlock;
import it.callefen.etheria.blocks.base.DropBlock;
import it.callefen.etheria.events.ItemModelGenerator;
import it.callefen.etheria.items.MageMiconItem;
import it.callefen.etheria.items.base.EtheriaBlockItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SeagrassBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class BlockRegistry {

    /**
     * Every entry here gets an EtheriaBlockItem under the same path in the first loop of register.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "etheria");
    /**
     * This is a second register on the same block registry and namespace, whose entries take the
     * ItemModelGenerator route instead. Because both share "etheria", a path may appear in only
     * one of them.
     */
    private static final DeferredRegister<Block> BLOCKS_LIST = DeferredRegister.create(ForgeRegistries.BLOCKS, "etheria");
    /**
     * Receives MAGEMICON and one block item per BLOCKS entry under that block's path, so no block
     * path may equal an item name such as magemicon.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "etheria");
    /**
     * Passed to ItemModelGenerator.registerBlock for each BLOCKS_LIST entry that the loop keeps.
     */
    public static final DeferredRegister<Item> ITEMS_LIST = DeferredRegister.create(ForgeRegistries.ITEMS, "etheria");

    //world registration
    public static final RegistryObject<Block> KOR_LUNAR = BLOCKS_LIST.register("kor_lunar", KorLunar::new);
    /**
     * These strings become registry ids, so changing one changes the id, and blocks saved in
     * worlds under the old id are no longer recognised.
     */
    public static final RegistryObject<Block> ENIGMA_GEYSER = BLOCKS_LIST.register("enigma_geyser", EnigmaGeyserBlock::new);
    public static final RegistryObject<SolarLotusBlock> SOLAR_LOTUS = BLOCKS_LIST.register("solar_lotus", SolarLotusBlock::new);
    public static final RegistryObject<SourceCoralBlock> SOURCE_CORAL = BLOCKS_LIST.register("source_coral", SourceCoralBlock::new);
    /**
     * Each DropBlock copies settings from a Minecraft block with m_60926_ and then applies
     * m_60978_(1.0f). The plain and cracked variants of a family copy the same block (f_50062_
     * here), so only their ids differ.
     */
    public static final RegistryObject<Block> SANDSTONE_BRICKS = BLOCKS_LIST.register("sandstone_bricks", () ->
            new DropBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50062_).m_60978_(1.0f))
    );
    public static final RegistryObject<Block> CRACKED_SANDSTONE_BRICKS = BLOCKS_LIST.register("cracked_sandstone_bricks", () ->
            new DropBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50062_).m_60978_(1.0f))
    );

    /**
     * Both diorite variants copy f_50281_ in the same way.
     */
    public static final RegistryObject<Block> POLISHED_DIORITE_BRICKS = BLOCKS_LIST.register("polished_diorite_bricks", () ->
            new DropBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50281_).m_60978_(1.0f))
    );

    public static final RegistryObject<Block> CRACKED_DIORITE_BRICKS = BLOCKS_LIST.register("cracked_diorite_bricks", () ->
            new DropBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50281_).m_60978_(1.0f))
    );

    /**
     * Both ice variants copy f_50354_.
     */
    public static final RegistryObject<Block> POLISHED_ICE_BRICKS = BLOCKS_LIST.register("polished_ice_bricks", () ->
            new DropBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50354_).m_60978_(1.0f))
    );
    public static final RegistryObject<Block> CRACKED_ICE_BRICKS = BLOCKS_LIST.register("cracked_ice_bricks", () ->
            new DropBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50354_).m_60978_(1.0f))
    );

    //items
    public static final RegistryObject<Item> MAGEMICON = ITEMS.register("magemicon", MageMiconItem::new);

    //blocks
    public static final RegistryObject<Block> ETHER_BLOCK = BLOCKS.register("ether_block", () ->
            new DropBlock(BlockBehaviour.Properties.m_284310_().m_60978_(1.0f).m_60918_(SoundType.f_56743_))
    );
    /**
     * ETHER_BLOCK and SOURCE_BLOCK start from m_284310_ instead of copying a block, and they use
     * identical settings.
     */
    public static final RegistryObject<Block> SOURCE_BLOCK = BLOCKS.register("source_block", () ->
            new DropBlock(BlockBehaviour.Properties.m_284310_().m_60978_(1.0f).m_60918_(SoundType.f_56743_))
    );
    /**
     * A method reference hands construction to the block class's no-argument constructor, so this
     * file sets no properties for these blocks.
     */
    public static final RegistryObject<Block> ETHER_ORE = BLOCKS.register("ether_ore", EtherOre::new);
    public static final RegistryObject<Block> SOURCE_ORE = BLOCKS.register("source_ore", SourceOre::new);

    public static final RegistryObject<Block> CONTROL_ALTAR = BLOCKS.register("control_altar", ControlAltar::new);
    /**
     * Typed fields such as RegistryObject<EtherAltar> let callers get() the concrete class without
     * a cast, while the RegistryObject<Block> fields return a plain Block.
     */
    public static final RegistryObject<EtherAltar> ETHER_ALTAR = BLOCKS.register("ether_altar", EtherAltar::new);
    public static final RegistryObject<EtherPedestal> ETHER_PEDESTAL = BLOCKS.register("ether_pedestal", EtherPedestal::new);
    public static final RegistryObject<EtherDistributor> ETHER_DISTRIBUTOR = BLOCKS.register("ether_distributor", EtherDistributor::new);
    public static final RegistryObject<EtherSource> ETHER_SOURCE = BLOCKS.register("ether_source", EtherSource::new);
    public static final RegistryObject<EtherCollector> ETHER_COLLECTOR = BLOCKS.register("ether_collector", EtherCollector::new);
    public static final RegistryObject<RunicPedestal> RUNIC_PEDESTAL = BLOCKS.register("runic_pedestal", RunicPedestal::new);
    public static final RegistryObject<EtherPrism> ETHER_PRISM = BLOCKS.register("ether_prism", EtherPrism::new);

    //trials blocks
    public static final RegistryObject<EtherAnvil> ETHER_ANVIL = BLOCKS.register("ether_anvil", EtherAnvil::new);
    public static final RegistryObject<EtherLoom> ETHER_LOOM = BLOCKS.register("ether_loom", EtherLoom::new);
    public static final RegistryObject<TrialBlock> TRIAL = BLOCKS.register("trial", TrialBlock::new);
    public static final RegistryObject<IceSource> ICE_SOURCE = BLOCKS.register("ice_source", IceSource::new);
    public static final RegistryObject<CryoPedestal> CRYO_PEDESTAL = BLOCKS.register("cryo_pedestal", CryoPedestal::new);
    public static final RegistryObject<PyroPedestal> PYRO_PEDESTAL = BLOCKS.register("pyro_pedestal", PyroPedestal::new);
    public static final RegistryObject<AeroPedestal> AERO_PEDESTAL = BLOCKS.register("aero_pedestal", AeroPedestal::new);
    public static final RegistryObject<HydroPedestal> HYDRO_PEDESTAL = BLOCKS.register("hydro_pedestal", HydroPedestal::new);
    public static final RegistryObject<PyroSealPedestal> PYRO_SEAL_PEDESTAL = BLOCKS.register("pyro_seal_pedestal", PyroSealPedestal::new);
    public static final RegistryObject<CryoSealPedestal> CRYO_SEAL_PEDESTAL = BLOCKS.register("cryo_seal_pedestal", CryoSealPedestal::new);
    public static final RegistryObject<BraizerBlock> BRAZIER = BLOCKS.register("brazier", BraizerBlock::new);

    //structures registrations
    public static final RegistryObject<Block> KOR_LUNAR_TREE = BLOCKS.register("kor_lunar_tree", () -> new KorLunarTreeBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_271334_)));

    public static final RegistryObject<EtherTranslatorBlock> TRANSLATOR = BLOCKS.register("ether_translator", EtherTranslatorBlock::new);
    public static final RegistryObject<SpatialAnchor> SPATIAL_ANCHOR = BLOCKS.register("spatial_anchor", SpatialAnchor::new);

    //beam blocks
    public static final RegistryObject<BeamEmitter> BEAM_EMITTER = BLOCKS.register("beam_emitter", BeamEmitter::new);
    public static final RegistryObject<BeamRefractor> BEAM_REFRACTOR = BLOCKS.register("beam_refractor", BeamRefractor::new);

    public static final RegistryObject<Block> ALTAR_OF_ADAPTATION = BLOCKS.register("altar_of_adaptation", AltarOfAdaptation::new);
    public static final RegistryObject<Block> ELEMENTAL_OBELISK = BLOCKS.register("elemental_obelisk", ElementalObelisk::new);

    //trials blocks
    public static final RegistryObject<BossBlock> BOSS_BLOCK = BLOCKS.register("boss_block", BossBlock::new);
    public static final RegistryObject<EffectsBlock> EFFECTS = BLOCKS.register("effects", EffectsBlock::new);
    public static final RegistryObject<EnigmaSeal> ENIGMA_SEAL = BLOCKS.register("enigma_seal", EnigmaSeal::new);
    /**
     * The m_60953_ lambda maps every state to 0, while SOURCE_GRASS below passes one that maps
     * every state to 6.
     */
    public static final RegistryObject<Block> ENIGMA_BLACKSTONE = BLOCKS.register("enigma_blackstone", () ->
            new EnigmaBlackstoneBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50730_).m_60953_(state -> 0))
    );

    /**
     * Minecraft's own SeagrassBlock class is reused with copied properties, and because it sits in
     * BLOCKS it still gets an EtheriaBlockItem.
     */
    public static final RegistryObject<Block> SOURCE_GRASS = BLOCKS.register("source_grass", () ->
            new SeagrassBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50037_).m_60953_(state -> 6))
    );

    /**
     * Must run before the mod bus fires its registry events. Calling this static method first runs
     * the class's static initialisers, so every RegistryObject above is already in BLOCKS or
     * BLOCKS_LIST when the loops read getEntries().
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        BLOCKS_LIST.register(bus);

        // block.get() sits inside the supplier, so it runs only when the item registry event
        // fires, after blocks are registered; calling it here instead would fail because the block
        // does not exist yet. The item reuses the block's path, for example ether_altar.
        for (RegistryObject<? extends Block> block : BLOCKS.getEntries())
            ITEMS.register(block.getId().m_135815_(), () -> new EtheriaBlockItem(block.get(), new Item.Properties()));

        for (RegistryObject<? extends Block> block : BLOCKS_LIST.getEntries()) {
            // SOLAR_LOTUS gets no block item from this loop.
            if (block.equals(BlockRegistry.BOSS_BLOCK) || block.equals(BlockRegistry.SOLAR_LOTUS)) continue;

            // Unlike the first loop, the item goes through ItemModelGenerator.registerBlock, with
            // ITEMS_LIST as the target register.
            ItemModelGenerator.registerBlock(ITEMS_LIST, block.getId().m_135815_(), () -> new EtheriaBlockItem(block.get(), new Item.Properties()));
        }

        // The item registers are attached last, after both loops have queued their block items.
        ITEMS.register(bus);
        ITEMS_LIST.register(bus);
    }
}
