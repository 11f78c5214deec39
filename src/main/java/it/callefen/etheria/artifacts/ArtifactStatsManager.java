package it.callefen.etheria.artifacts;

import it.callefen.etheria.items.ArtifactItem;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.spells.Spell;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.RandomUtils;
import it.callefen.etheria.world.loot.data.LootData;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

/**
 * Stats and progress of an artifact stack, kept in its tag:
 * <ul>
 *   <li>etheria$stars (1..5, missing = 1), etheria$level (1..50, missing = 1), etheria$xp;</li>
 *   <li>etheria$main_stats and etheria$stats: lists of {StatType, Value, Base} (the layout Spell
 *   uses too). Base is the rolled value; Value = Base x star factor x level factor, and x1.5 on a
 *   paradoxical artifact. Stars add 25% per star above one and levels up to 100% at level 50, so a
 *   5-star artifact at level 50 carries four times its rolls;</li>
 *   <li>etheria$paradoxical, etheria$blessed and etheria$reroll flags.</li>
 * </ul>
 * An artifact has one main stat, picked from its element's pool, and one secondary stat per star
 * (at most four). On a paradoxical artifact each secondary stat has a 35% chance to be cursed
 * (its sign flipped).
 */
public class ArtifactStatsManager {
    public static final int MAX_LEVEL = 50;
    public static final int MAX_STARS = 5;

    private static final String STARS = "etheria$stars";
    private static final String LEVEL = "etheria$level";
    private static final String XP = "etheria$xp";
    private static final String MAIN_STATS = "etheria$main_stats";
    private static final String STATS = "etheria$stats";
    private static final String PARADOXICAL = "etheria$paradoxical";
    private static final String BLESSED = "etheria$blessed";
    private static final String REROLL = "etheria$reroll";
    private static final String ELEMENT = "etheria$element";

    private static final float CURSE_CHANCE = 0.35f;

    /**
     * Where each artifact drops as chest loot: chests of its element's structures (basic, enchanted
     * and epic tiers), epic ruins chests, and super enigma chests (those rolls come out
     * paradoxical). Filled on first use, once the item registry holds the artifacts.
     */
    public static final Map<ArtifactItem, LootData> ARTIFACT_LOOT = new ArtifactLootTable();

    // ---------------------------------------------------------------- stars, flags

    public static int getStars(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(STARS) ? tag.m_128451_(STARS) : 1;
    }

    public static void setStars(ItemStack stack, int stars) {
        stack.m_41784_().m_128405_(STARS, stars);
    }

    public static boolean isParadoxical(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(PARADOXICAL);
    }

    public static void setParadoxical(ItemStack stack) {
        stack.m_41784_().m_128379_(PARADOXICAL, true);
    }

    public static boolean isBlessed(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(BLESSED);
    }

    public static void setBlessed(ItemStack stack) {
        stack.m_41784_().m_128379_(BLESSED, true);
    }

    /** While the flag is set the tooltip hides the values; init clears it with a new roll. */
    public static boolean isReroll(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(REROLL);
    }

    public static ItemStack setReroll(ItemStack stack) {
        stack.m_41784_().m_128379_(REROLL, true);
        return stack;
    }

    // ---------------------------------------------------------------- level and xp

    public static int getLevel(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        int level = tag != null ? tag.m_128451_(LEVEL) : 0;
        return Math.max(1, level);
    }

    public static boolean isMaxLevel(ItemStack stack) {
        return getLevel(stack) >= MAX_LEVEL;
    }

    /** At max level this is the required XP, so the bar shows full. */
    public static int getXp(ItemStack stack) {
        if (isMaxLevel(stack)) return getRequiredXp(stack);
        CompoundTag tag = stack.m_41783_();
        return tag != null ? tag.m_128451_(XP) : 0;
    }

    /** XP needed to go from the stack's level to the next one. */
    public static int getRequiredXp(ItemStack stack) {
        return getRequiredXp(getLevel(stack));
    }

    private static int getRequiredXp(int level) {
        return 50 + 25 * level;
    }

    /**
     * Adds XP, raising the level as often as it fills (stats follow the new level). XP left over
     * at max level is dropped, and a max-level stack is returned unchanged.
     */
    public static ItemStack addXp(ItemStack stack, int xp) {
        if (isMaxLevel(stack) || xp <= 0) return stack;

        CompoundTag tag = stack.m_41784_();
        int level = getLevel(stack);
        int startLevel = level;
        int total = tag.m_128451_(XP) + xp;

        while (level < MAX_LEVEL && total >= getRequiredXp(level)) {
            total -= getRequiredXp(level);
            level++;
        }
        if (level >= MAX_LEVEL) total = 0;

        tag.m_128405_(LEVEL, level);
        tag.m_128405_(XP, total);
        if (level != startLevel) applyLevelStats(tag, level, isParadoxical(stack));
        return stack;
    }

    /** Raises the artifact straight to max level (a storm heart's effect). */
    public static ItemStack levelUpStatsMax(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_(LEVEL, MAX_LEVEL);
        tag.m_128405_(XP, 0);
        applyLevelStats(tag, MAX_LEVEL, isParadoxical(stack));
        return stack;
    }

    /**
     * XP the stack gives when fed to an artifact: ether materials by their worth, an artifact 100
     * per star plus half the XP it had gathered. Anything else gives nothing.
     */
    public static int getArtifactXp(ItemStack stack) {
        if (stack.m_41619_()) return 0;
        Item item = stack.m_41720_();

        if (item instanceof ArtifactItem) {
            int gathered = 0;
            int level = getLevel(stack);
            for (int l = 1; l < level; l++) gathered += getRequiredXp(l);
            CompoundTag tag = stack.m_41783_();
            if (tag != null && level < MAX_LEVEL) gathered += tag.m_128451_(XP);
            return 100 * Math.max(1, getStars(stack)) + gathered / 2;
        }
        if (item == ItemRegistry.ETHER_SHARD.get()) return 10;
        if (item == ItemRegistry.ETHER_INGOT.get()) return 40;
        if (item == ItemRegistry.ETHER_CORE.get()) return 120;
        if (item == ItemRegistry.ESSENCE_ETHER.get()) return 1500;
        return 0;
    }

    // ---------------------------------------------------------------- stats

    public static ItemStack init(ItemStack stack) {
        return init(stack, 0.0F);
    }

    /**
     * Rolls the stats anew from the stack's stars and element, keeps stars, level and XP, applies
     * the current level and clears the reroll flag. luck (0 = plain) pushes every roll toward the
     * top of its range: a roll r in [0, 1) becomes 1 - (1 - r)^(1 + luck).
     */
    public static ItemStack init(ItemStack stack, float luck) {
        CompoundTag tag = stack.m_41784_();
        Random random = RandomUtils.random();
        int stars = Math.max(1, Math.min(MAX_STARS, getStars(stack)));
        boolean paradoxical = isParadoxical(stack);

        if (!tag.m_128441_(STARS)) tag.m_128405_(STARS, stars);
        if (!tag.m_128441_(LEVEL)) tag.m_128405_(LEVEL, 1);

        List<StatType> mainPool = getMainPool(ElementsOf.element(stack));
        StatType main = mainPool.get(random.nextInt(mainPool.size()));

        ListTag mainList = new ListTag();
        mainList.add(statTag(main, roll(main, luck, random)));

        List<StatType> secondaryPool = new ArrayList<>();
        for (StatType type : StatType.values()) {
            if (type != StatType.NONE && type != main) secondaryPool.add(type);
        }
        Collections.shuffle(secondaryPool, random);

        ListTag secondaryList = new ListTag();
        int count = Math.min(stars, 4);
        for (int i = 0; i < count && i < secondaryPool.size(); i++) {
            StatType type = secondaryPool.get(i);
            float value = roll(type, luck, random);
            if (paradoxical && random.nextFloat() < CURSE_CHANCE) value = -value;
            secondaryList.add(statTag(type, value));
        }

        tag.m_128365_(MAIN_STATS, mainList);
        tag.m_128365_(STATS, secondaryList);
        tag.m_128473_(REROLL);
        applyLevelStats(tag, getLevel(stack), paradoxical);
        return stack;
    }

    /**
     * Recomputes every stat's value from its rolled base for the tag's stars and the given level.
     * A stat written without a base takes its current value as base.
     */
    public static void applyLevelStats(CompoundTag tag, int level, boolean paradoxical) {
        int stars = tag.m_128441_(STARS) ? tag.m_128451_(STARS) : 1;
        stars = Math.max(1, Math.min(MAX_STARS, stars));
        level = Math.max(1, Math.min(MAX_LEVEL, level));

        float starFactor = 1.0F + 0.25F * (stars - 1);
        float levelFactor = 1.0F + (float) (level - 1) / (MAX_LEVEL - 1);
        float factor = starFactor * levelFactor * (paradoxical ? 1.5F : 1.0F);

        for (String key : new String[]{MAIN_STATS, STATS}) {
            if (!tag.m_128425_(key, Tag.TAG_LIST)) continue;
            ListTag list = tag.m_128437_(key, Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag stat = list.m_128728_(i);
                if (!stat.m_128441_("Base")) stat.m_128350_("Base", stat.m_128457_("Value"));
                stat.m_128350_("Value", stat.m_128457_("Base") * factor);
            }
        }
    }

    public static Map<StatType, Float> getMainStats(ItemStack stack) {
        return readStats(stack.m_41783_(), MAIN_STATS);
    }

    public static Map<StatType, Float> getSecondaryStats(ItemStack stack) {
        return readStats(stack.m_41783_(), STATS);
    }

    public static Map<StatType, Float> getAllStats(ItemStack stack) {
        return getAllStats(stack.m_41783_());
    }

    /** Main and secondary stats together; a stat present in both is summed. */
    public static Map<StatType, Float> getAllStats(CompoundTag tag) {
        Map<StatType, Float> all = new LinkedHashMap<>(readStats(tag, MAIN_STATS));
        readStats(tag, STATS).forEach((type, value) -> all.merge(type, value, Float::sum));
        return all;
    }

    /**
     * Copies an artifact's stats and element onto another item (a weapon or a scroll) and returns
     * that item.
     */
    public static ItemStack transferStats(ItemStack from, ItemStack to) {
        CompoundTag source = from.m_41783_();
        CompoundTag target = to.m_41784_();
        if (source != null) {
            if (source.m_128425_(MAIN_STATS, Tag.TAG_LIST)) target.m_128365_(MAIN_STATS, source.m_128437_(MAIN_STATS, Tag.TAG_COMPOUND).m_6426_());
            if (source.m_128425_(STATS, Tag.TAG_LIST)) target.m_128365_(STATS, source.m_128437_(STATS, Tag.TAG_COMPOUND).m_6426_());
        }
        target.m_128359_(ELEMENT, ElementsOf.element(from).name());
        return to;
    }

    /** Gives a spell an artifact's stats, and the artifact's element as the spell's second one. */
    public static Spell transferStats(ItemStack from, Spell spell) {
        if (spell == null) return null;
        spell.mainStats = new HashMap<>(getMainStats(from));
        spell.stats = new HashMap<>(getSecondaryStats(from));
        if (from.m_41720_() instanceof IElementItem) spell.setElement2(ElementsOf.element(from).name().toLowerCase(Locale.ROOT));
        return spell;
    }

    // ---------------------------------------------------------------- helpers

    private static Map<StatType, Float> readStats(CompoundTag tag, String key) {
        Map<StatType, Float> stats = new LinkedHashMap<>();
        if (tag == null || !tag.m_128425_(key, Tag.TAG_LIST)) return stats;
        ListTag list = tag.m_128437_(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag stat = list.m_128728_(i);
            try {
                StatType type = StatType.valueOf(stat.m_128461_("StatType").toUpperCase());
                stats.merge(type, stat.m_128457_("Value"), Float::sum);
            } catch (IllegalArgumentException ignored) {
                // Unknown stat names are skipped.
            }
        }
        return stats;
    }

    private static CompoundTag statTag(StatType type, float base) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("StatType", type.name());
        tag.m_128350_("Base", base);
        tag.m_128350_("Value", base);
        return tag;
    }

    private static float roll(StatType type, float luck, Random random) {
        float first = type.getMinMaxRange().getFirst();
        float second = type.getMinMaxRange().getSecond();
        double r = 1.0 - Math.pow(1.0 - random.nextDouble(), 1.0 + Math.max(0.0F, luck));
        return (float) (first + (second - first) * r);
    }

    private static List<StatType> getMainPool(Element element) {
        return switch (element) {
            case PYRO -> List.of(StatType.PYRO_DAMAGE, StatType.BURN_EFFECT, StatType.DAMAGE, StatType.CRIT_DAMAGE, StatType.ATTACK_POWER);
            case CRYO -> List.of(StatType.CRYO_DAMAGE, StatType.FROSTBITE, StatType.DURATION, StatType.CRIT_CHANCE, StatType.COOLDOWN);
            case AERO -> List.of(StatType.AERO_DAMAGE, StatType.MOVEMENT_SPEED, StatType.SPELL_SPEED, StatType.ATTACK_SPEED, StatType.MAX_DISTANCE);
            case HYDRO -> List.of(StatType.HYDRO_DAMAGE, StatType.LIFE_STEAL, StatType.RADIUS, StatType.ETHER_REGEN, StatType.MAX_HEALTH);
            default -> List.of(StatType.DAMAGE, StatType.ELEMENTAL_AMPLIFICATION, StatType.ETHER_COST, StatType.ETHER_REGEN, StatType.CRIT_CHANCE);
        };
    }

    /** An artifact's element: its tag's etheria$element when set, else its item's. */
    private static final class ElementsOf {
        static Element element(ItemStack stack) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128441_(ELEMENT)) {
                Element element = Element.ofString(tag.m_128461_(ELEMENT));
                if (element != Element.NONE) return element;
            }
            return stack.m_41720_() instanceof IElementItem elementItem ? elementItem.getElement() : Element.ETHER;
        }
    }

    private static LootData lootFor(Element element) {
        String folder = element.name().toLowerCase(Locale.ROOT);
        return new LootData()
                .addData(folder, "basic", 0.03f)
                .addData(folder, "enchanted", 0.05f)
                .addData(folder, "epic", 0.1f)
                .addData("ruins", "epic", 0.02f)
                .addData("", "super_enigma", 0.05f);
    }

    /** The loot table, read-only, filled from the item registry on first use after registration. */
    private static final class ArtifactLootTable extends AbstractMap<ArtifactItem, LootData> {
        private final Map<ArtifactItem, LootData> table = new LinkedHashMap<>();

        @Override
        public Set<Entry<ArtifactItem, LootData>> entrySet() {
            fill();
            return Collections.unmodifiableMap(table).entrySet();
        }

        @Override
        public LootData get(Object key) {
            fill();
            return table.get(key);
        }

        private synchronized void fill() {
            if (!table.isEmpty()) return;
            for (RegistryObject<Item> entry : ItemRegistry.ITEMS.getEntries()) {
                if (entry.isPresent() && entry.get() instanceof ArtifactItem artifact) {
                    table.put(artifact, lootFor(artifact.getElement()));
                }
            }
        }
    }
}
