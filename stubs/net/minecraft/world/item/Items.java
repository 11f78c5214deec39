// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.Items (the vanilla items the mod uses plus a block item for each stand-in vanilla block, registered under minecraft ids at class load).
package net.minecraft.world.item;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers items under minecraft ids in the Forge item registry as the class loads; unlike
 * Minecraft's Items, loading this class also bootstraps enchantments, trim materials, trim
 * patterns and creative tabs, and gives each block in Blocks outside NO_ITEM a generic BlockItem.
 */
public class Items {
    /** Vanilla blocks without an item of their own. */
    private static final Set<String> NO_ITEM = Set.of("air", "water", "lava", "tall_seagrass", "kelp_plant");

    /** AIR */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));

    static {
        net.minecraft.world.item.enchantment.Enchantments.bootstrap();
        Item.f_41373_.put(Blocks.f_50016_, f_41852_);
        Blocks.all().forEach((id, block) -> {
            if (!NO_ITEM.contains(id)) register(id, new BlockItem(block, new Item.Properties()));
        });
    }

    public static final Item f_41905_ = register("cobblestone", new Item(new Item.Properties()));
    public static final Item f_41904_ = register("obsidian", new Item(new Item.Properties()));
    public static final Item f_41912_ = register("flint", new Item(new Item.Properties()));
    public static final Item f_41980_ = Blocks.f_50354_.m_5456_();
    public static final Item f_42201_ = Blocks.f_50568_.m_5456_();
    public static final Item f_42064_ = register("glowstone_dust", new Item(new Item.Properties()));
    public static final Item f_150995_ = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item f_151049_ = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item f_42383_ = register("iron_sword", new SwordItem(new Item.Properties().m_41503_(250)));
    /**
     * A plain Item here, unlike Minecraft's PickaxeItem, so it has no tool tier or mining speed.
     */
    public static final Item f_42385_ = register("iron_pickaxe", new Item(new Item.Properties().m_41503_(250)));
    public static final Item f_42388_ = register("diamond_sword", new SwordItem(new Item.Properties().m_41503_(1561)));
    public static final Item f_42420_ = register("wooden_sword", new SwordItem(new Item.Properties().m_41503_(59)));
    public static final Item f_42425_ = register("stone_sword", new SwordItem(new Item.Properties().m_41503_(131)));
    public static final Item f_42433_ = register("golden_axe", new AxeItem(new Item.Properties().m_41503_(32)));
    public static final Item f_42396_ = register("nether_star", new Item(new Item.Properties()));
    public static final Item f_42401_ = register("string", new Item(new Item.Properties()));
    public static final Item f_42402_ = register("feather", new Item(new Item.Properties()));
    public static final Item f_42403_ = register("gunpowder", new Item(new Item.Properties()));
    public static final Item f_42405_ = register("wheat", new Item(new Item.Properties()));
    public static final Item f_42499_ = register("bone_meal", new BoneMealItem(new Item.Properties()));
    public static final Item f_42409_ = register("flint_and_steel", new FlintAndSteelItem(new Item.Properties().m_41503_(64)));
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41503_(384)));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
    /**
     * Snowball, compass, fishing rod, shield and honey bottle are plain Items here, without the
     * use behaviour of their Minecraft item classes.
     */
    public static final Item f_42452_ = register("snowball", new Item(new Item.Properties().m_41487_(16)));
    /**
     * Armor pieces are plain Items with only durability, unlike Minecraft's ArmorItem, so they
     * give no armor points and have no equipment slot.
     */
    public static final Item f_42464_ = register("chainmail_helmet", new Item(new Item.Properties().m_41503_(165)));
    public static final Item f_42465_ = register("chainmail_chestplate", new Item(new Item.Properties().m_41503_(240)));
    public static final Item f_42466_ = register("chainmail_leggings", new Item(new Item.Properties().m_41503_(225)));
    public static final Item f_42467_ = register("chainmail_boots", new Item(new Item.Properties().m_41503_(195)));
    public static final Item f_42468_ = register("iron_helmet", new Item(new Item.Properties().m_41503_(165)));
    public static final Item f_42469_ = register("iron_chestplate", new Item(new Item.Properties().m_41503_(240)));
    public static final Item f_42470_ = register("iron_leggings", new Item(new Item.Properties().m_41503_(225)));
    public static final Item f_42471_ = register("iron_boots", new Item(new Item.Properties().m_41503_(195)));
    public static final Item f_42472_ = register("diamond_helmet", new Item(new Item.Properties().m_41503_(363)));
    public static final Item f_42473_ = register("diamond_chestplate", new Item(new Item.Properties().m_41503_(528)));
    public static final Item f_42474_ = register("diamond_leggings", new Item(new Item.Properties().m_41503_(495)));
    public static final Item f_42475_ = register("diamond_boots", new Item(new Item.Properties().m_41503_(429)));
    public static final Item f_42494_ = register("slime_ball", new Item(new Item.Properties()));
    public static final Item f_42501_ = register("sugar", new Item(new Item.Properties()));
    public static final Item f_42516_ = register("paper", new Item(new Item.Properties()));
    public static final Item f_42522_ = register("compass", new Item(new Item.Properties()));
    public static final Item f_42523_ = register("fishing_rod", new Item(new Item.Properties().m_41503_(64)));
    public static final Item f_42534_ = register("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item f_42538_ = register("light_blue_dye", new Item(new Item.Properties()));
    public static final Item f_42542_ = register("magma_cream", new Item(new Item.Properties()));
    public static final Item f_42593_ = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item f_42613_ = register("fire_charge", new Item(new Item.Properties()));
    public static final Item f_42614_ = register("book", new Item(new Item.Properties()));
    public static final Item f_42690_ = register("enchanted_book", new EnchantedBookItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42692_ = register("prismarine_crystals", new Item(new Item.Properties()));
    public static final Item f_42714_ = register("phantom_membrane", new Item(new Item.Properties()));
    public static final Item f_42740_ = register("shield", new Item(new Item.Properties().m_41503_(336)));
    public static final Item f_42716_ = register("trident", new TridentItem(new Item.Properties().m_41503_(250)));
    // Named by id in the Ether Loom's cryo table (EtherLoomStorage).
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42787_ = register("honey_bottle", new Item(new Item.Properties().m_41487_(16)));
    /**
     * Golden carrot and golden apple carry no food properties here, unlike in Minecraft.
     */
    public static final Item f_42677_ = register("golden_carrot", new Item(new Item.Properties()));
    public static final Item f_42436_ = register("golden_apple", new Item(new Item.Properties()));
    public static final Item f_41959_ = register("diamond_block", new Item(new Item.Properties()));

    static {
        net.minecraft.world.item.armortrim.TrimMaterials.bootstrap();
        net.minecraft.world.item.armortrim.TrimPatterns.bootstrap();
    }

    static {
        CreativeModeTabs.bootstrap();
    }

    /** Loads the class (registers the vanilla items, enchantments, trims and creative tabs). */
    public static void bootstrap() {
    }

    private static Item register(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item);
        return item;
    }
}
