// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.Blocks (the vanilla blocks the mod uses, registered under minecraft ids at class load).
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only a subset of vanilla blocks, each registered through ForgeRegistries.BLOCKS under a
 * minecraft id as the class loads; several use plainer classes than Minecraft's, and all() has no
 * counterpart in the real class.
 */
public class Blocks {
    private static final Map<String, Block> BY_ID = new LinkedHashMap<>();

    public static final Block f_50016_ = register("air", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().air().m_280170_().m_222994_()));
    public static final Block f_50069_ = register("stone", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5f, 6.0f).m_60918_(SoundType.f_56742_)));
    public static final Block f_50122_ = register("granite", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5f, 6.0f).m_60918_(SoundType.f_56742_)));
    public static final Block f_50228_ = register("diorite", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5f, 6.0f).m_60918_(SoundType.f_56742_)));
    public static final Block f_50281_ = register("polished_diorite", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5f, 6.0f).m_60918_(SoundType.f_56742_)));
    public static final Block f_50334_ = register("andesite", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5f, 6.0f).m_60918_(SoundType.f_56742_)));
    /**
     * A plain Block here, where Minecraft uses GrassBlock, so it has no snowy state and does not
     * spread.
     */
    public static final Block f_50440_ = register("grass_block", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283762_).m_60978_(0.6f).m_60918_(SoundType.f_56739_)));
    public static final Block f_50493_ = register("dirt", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283762_).m_60978_(0.5f).m_60918_(SoundType.f_56739_)));
    public static final Block f_50546_ = register("coarse_dirt", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283762_).m_60978_(0.5f).m_60918_(SoundType.f_56739_)));
    public static final Block f_50599_ = register("podzol", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283762_).m_60978_(0.5f).m_60918_(SoundType.f_56739_)));
    /**
     * A plain Block, not FarmBlock, so it has no moisture property and cannot be trampled.
     */
    public static final Block f_50093_ = register("farmland", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283762_).m_60978_(0.6f).m_60918_(SoundType.f_56739_)));
    public static final Block f_152549_ = register("rooted_dirt", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283762_).m_60978_(0.5f).m_60918_(SoundType.f_56739_)));
    public static final Block f_50752_ = register("bedrock", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(-1.0f, 3600000.0f).m_60918_(SoundType.f_56742_)));
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283864_).m_60978_(100.0f).m_222994_()));
    /**
     * A plain Block, while Minecraft's sand is a falling block, so here it does not fall.
     */
    public static final Block f_49992_ = register("sand", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283762_).m_60978_(0.5f).m_60918_(SoundType.f_56739_)));
    /**
     * A plain Block, while Minecraft's gravel is a falling block, so here it does not fall.
     */
    public static final Block f_49994_ = register("gravel", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283762_).m_60978_(0.6f).m_60918_(SoundType.f_56739_)));
    public static final Block f_49999_ = register("oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.0f).m_60918_(SoundType.f_56736_)));
    public static final Block f_50034_ = register("grass", new TallGrassBlock(plant().m_280170_()));
    public static final Block f_50035_ = register("fern", new TallGrassBlock(plant().m_280170_()));
    public static final Block f_50359_ = register("tall_grass", new DoublePlantBlock(plant().m_280170_()));
    public static final Block f_50360_ = register("large_fern", new DoublePlantBlock(plant().m_280170_()));
    public static final Block f_50037_ = register("seagrass", new SeagrassBlock(plant().m_280170_()));
    public static final Block f_50038_ = register("tall_seagrass", new TallSeagrassBlock(plant().m_280170_()));
    /**
     * A plain Block here, not Minecraft's GlassBlock.
     */
    public static final Block f_50058_ = register("glass", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.3f).m_60918_(SoundType.f_56744_).m_60955_()));
    public static final Block f_50062_ = register("sandstone", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(0.8f).m_60918_(SoundType.f_56742_)));
    /**
     * Flowers are BushBlocks here; Minecraft uses FlowerBlock, which carries a suspicious-stew
     * effect.
     */
    public static final Block f_50071_ = register("lily_of_the_valley", new BushBlock(plant()));
    public static final Block f_50111_ = register("dandelion", new BushBlock(plant()));
    public static final Block f_50112_ = register("poppy", new BushBlock(plant()));
    public static final Block f_50113_ = register("blue_orchid", new BushBlock(plant()));
    public static final Block f_50115_ = register("azure_bluet", new BushBlock(plant()));
    public static final Block f_50120_ = register("oxeye_daisy", new BushBlock(plant()));
    public static final Block f_50121_ = register("cornflower", new BushBlock(plant()));
    public static final Block f_50126_ = register("ice", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283828_).m_60978_(0.5f).m_60911_(0.98f).m_60918_(SoundType.f_56744_)));
    public static final Block f_50127_ = register("snow_block", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(0.2f).m_60918_(SoundType.f_56742_)));
    public static final Block f_50354_ = register("packed_ice", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283828_).m_60978_(0.5f).m_60911_(0.98f).m_60918_(SoundType.f_56744_)));
    public static final Block f_50568_ = register("blue_ice", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283828_).m_60978_(2.8f).m_60911_(0.98f).m_60918_(SoundType.f_56744_)));
    /**
     * A BushBlock here, lacking SugarCaneBlock's growth and its check for water beside it.
     */
    public static final Block f_50130_ = register("sugar_cane", new BushBlock(plant()));
    public static final Block f_50137_ = register("basalt", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(1.25f, 4.2f).m_60918_(SoundType.f_56736_)));
    /**
     * A plain Block, so unlike Minecraft's CraftingTableBlock it opens no crafting menu.
     */
    public static final Block f_50091_ = register("crafting_table", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.5f).m_60918_(SoundType.f_56736_)));
    public static final Block f_50196_ = register("lily_pad", new WaterlilyBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60966_().m_60918_(SoundType.f_56741_).m_60955_()));
    public static final Block f_50210_ = register("chiseled_stone_bricks", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5f, 6.0f).m_60918_(SoundType.f_56742_)));
    public static final Block f_50215_ = register("cracked_stone_bricks", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5f, 6.0f).m_60918_(SoundType.f_56742_)));
    public static final Block f_50222_ = register("stone_bricks", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5f, 6.0f).m_60918_(SoundType.f_56742_)));
    public static final Block f_50223_ = register("mossy_stone_bricks", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5f, 6.0f).m_60918_(SoundType.f_56742_)));
    public static final Block f_50353_ = register("coal_block", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(5.0f, 6.0f).m_60918_(SoundType.f_56742_)));
    /**
     * A plain Block, so unlike Minecraft's MagmaBlock it does not hurt entities standing on it.
     */
    public static final Block f_50450_ = register("magma_block", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(0.5f).m_60918_(SoundType.f_56742_)));
    /**
     * A plain Block here, not StructureVoidBlock.
     */
    public static final Block f_50454_ = register("structure_void", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_280170_().m_222994_()));
    public static final Block f_50497_ = register("black_concrete", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(1.8f).m_60918_(SoundType.f_56742_)));
    public static final Block f_50542_ = register("white_concrete", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(1.8f).m_60918_(SoundType.f_56742_)));
    public static final Block f_50543_ = register("orange_concrete", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(1.8f).m_60918_(SoundType.f_56742_)));
    /**
     * Fans are BaseCoralPlantTypeBlocks here; Minecraft's CoralFanBlock turns into a dead fan out
     * of water.
     */
    public static final Block f_50552_ = register("tube_coral_fan", new BaseCoralPlantTypeBlock(plant()));
    public static final Block f_50553_ = register("brain_coral_fan", new BaseCoralPlantTypeBlock(plant()));
    public static final Block f_50554_ = register("bubble_coral_fan", new BaseCoralPlantTypeBlock(plant()));
    public static final Block f_50555_ = register("fire_coral_fan", new BaseCoralPlantTypeBlock(plant()));
    public static final Block f_50556_ = register("horn_coral_fan", new BaseCoralPlantTypeBlock(plant()));
    /**
     * Plain Blocks here; Minecraft's CoralBlock turns into its dead block without adjacent water.
     */
    public static final Block f_50584_ = register("tube_coral_block", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5f, 6.0f).m_60918_(SoundType.f_56742_)));
    public static final Block f_50585_ = register("brain_coral_block", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5f, 6.0f).m_60918_(SoundType.f_56742_)));
    public static final Block f_50586_ = register("bubble_coral_block", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5f, 6.0f).m_60918_(SoundType.f_56742_)));
    public static final Block f_50587_ = register("fire_coral_block", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5f, 6.0f).m_60918_(SoundType.f_56742_)));
    public static final Block f_50588_ = register("horn_coral_block", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5f, 6.0f).m_60918_(SoundType.f_56742_)));
    /**
     * BaseCoralPlantTypeBlocks here; Minecraft's CoralPlantBlock dies out of water.
     */
    public static final Block f_50594_ = register("tube_coral", new BaseCoralPlantTypeBlock(plant()));
    public static final Block f_50595_ = register("brain_coral", new BaseCoralPlantTypeBlock(plant()));
    public static final Block f_50596_ = register("bubble_coral", new BaseCoralPlantTypeBlock(plant()));
    public static final Block f_50597_ = register("fire_coral", new BaseCoralPlantTypeBlock(plant()));
    public static final Block f_50598_ = register("horn_coral", new BaseCoralPlantTypeBlock(plant()));
    public static final Block f_50567_ = register("sea_pickle", new SeaPickleBlock(BlockBehaviour.Properties.m_284310_().m_60953_(s -> 3 + 3 * s.m_61143_(SeaPickleBlock.f_56074_)).m_60955_()));
    public static final Block f_50575_ = register("kelp", new KelpBlock(plant()));
    /**
     * A SeagrassBlock here, where Minecraft uses KelpPlantBlock.
     */
    public static final Block f_50576_ = register("kelp_plant", new SeagrassBlock(plant()));
    /**
     * A plain Block, so it has no block entity, unlike Minecraft's StructureBlock.
     */
    public static final Block f_50678_ = register("structure_block", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(-1.0f, 3600000.0f).m_60918_(SoundType.f_56742_)));
    public static final Block f_50730_ = register("blackstone", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5f, 6.0f).m_60918_(SoundType.f_56742_)));
    public static final Block f_152480_ = register("light", new LightBlock(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0f, 3600000.8f).m_222994_().m_60955_().m_60910_().m_280170_().m_60953_(s -> s.m_61143_(LightBlock.f_153657_))));
    public static final Block f_152490_ = register("amethyst_block", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(1.5f).m_60918_(SoundType.f_56742_)));
    public static final Block f_152496_ = register("tuff", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5f, 6.0f).m_60918_(SoundType.f_56742_)));
    public static final Block f_152497_ = register("calcite", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(0.75f).m_60918_(SoundType.f_56742_)));
    /**
     * BushBlocks here; Minecraft's AzaleaBlock can be bonemealed into a tree.
     */
    public static final Block f_152541_ = register("azalea", new BushBlock(plant()));
    public static final Block f_152542_ = register("flowering_azalea", new BushBlock(plant()));
    public static final Block f_152543_ = register("moss_carpet", new CarpetBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.1f).m_60918_(SoundType.f_56740_)));
    public static final Block f_152544_ = register("moss_block", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283762_).m_60978_(0.1f).m_60918_(SoundType.f_56739_)));
    /**
     * A DoublePlantBlock here, not Minecraft's SmallDripleafBlock.
     */
    public static final Block f_152547_ = register("small_dripleaf", new DoublePlantBlock(plant().m_280170_()));
    public static final Block f_152550_ = register("deepslate", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(3.0f, 6.0f).m_60918_(SoundType.f_56736_)));
    public static final Block f_271115_ = register("cherry_planks", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0f, 3.0f).m_60918_(SoundType.f_56736_)));
    /**
     * A BushBlock here, without PinkPetalsBlock's facing and flower-amount properties.
     */
    public static final Block f_271334_ = register("pink_petals", new BushBlock(plant()));
    public static final Block f_271348_ = register("cherry_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.0f).m_60918_(SoundType.f_56736_)));

    /** CHEST */
    public static final Block f_50087_ = register("chest", new ChestBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.5f).m_60918_(SoundType.f_56736_)));
    /** FURNACE */
    public static final Block f_50094_ = register("furnace", new FurnaceBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(3.5f).m_60918_(SoundType.f_56742_)));

    static {
        // Tag members are set in code here, and only when tags() is non-null; Minecraft fills
        // block tags from data-pack tag files on load.
        var tags = ForgeRegistries.BLOCKS.tags();
        if (tags != null) {
            tags.addToTag(BlockTags.f_144274_, List.of(f_50493_, f_50440_, f_50546_, f_50599_, f_152549_, f_152544_));
            tags.addToTag(BlockTags.f_13029_, List.of(f_49992_));
            tags.addToTag(BlockTags.f_13041_, List.of(f_50111_, f_50112_, f_50113_, f_50115_, f_50120_, f_50121_, f_50071_, f_152542_, f_271334_));
            tags.addToTag(BlockTags.f_13106_, List.of(f_49999_, f_271348_));
            tags.addToTag(BlockTags.f_144282_, List.of(f_50069_, f_50122_, f_50228_, f_50281_, f_50334_, f_50062_, f_50222_, f_50223_, f_50210_,
                    f_50215_, f_50730_, f_152496_, f_152497_, f_152550_, f_152490_, f_50126_, f_50354_, f_50568_, f_50353_, f_50450_, f_50094_));
        }
    }

    private static BlockBehaviour.Properties plant() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60910_().m_60966_().m_60918_(SoundType.f_56740_);
    }

    private static Block register(String id, Block block) {
        BY_ID.put(id, block);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        return block;
    }

    static {
        // Minecraft's Blocks does not bootstrap Items; this stub runs it after every block above
        // is registered, since static initializers run in text order.
        net.minecraft.world.item.Items.bootstrap();
    }

    /** The vanilla blocks this stand-in declares, by path (Items makes their block items). */
    public static Map<String, Block> all() {
        // A read-only view of BY_ID in registration order; Minecraft's Blocks has no such method.
        return Collections.unmodifiableMap(BY_ID);
    }
}
