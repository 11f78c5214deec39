/*
 * Keeps a weapon stack's progression in its tag. Level, xp and stars are stored under etheria$
 * keys, and addXp turns gained xp into level-ups using getRequiredXp, which depends on the
 * weapon's rarity and on the level currently stored. getTooltip reads these same values, plus the
 * weapon's damage, speed and main stat, to build the display lines. writeStatsToNbt copies
 * per-star stat values into a separate compound named by STATS_TAG. Levels run from 1 up to a cap
 * of 60, and getLevel and getStars write their default of 1 back, so even a read can change the
 * tag.
 */
package it.callefen.etheria.utils;

import com.mojang.datafixers.util.Pair;

import it.callefen.etheria.artifacts.StatType;
import it.callefen.etheria.magic.weapon.WeaponItem;
import it.callefen.etheria.magic.weapon.base.AttributeEffectBuilder;
import it.callefen.etheria.magic.weapon.base.WeaponRarity;
import it.callefen.etheria.magic.weapon.base.WeaponType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;

public class WeaponUtils {
    public static final String STATS_TAG = "etheria$stats";

    /**
     * A level that reads as 0 counts as unset: 1 is stored and then returned, so later reads and
     * getRequiredXp see the same value.
     */
    public static int getLevel(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();

        if (tag.m_128451_("etheria$level") == 0)
            tag.m_128405_("etheria$level", 1);

        return tag.m_128451_("etheria$level");
    }

    /**
     * At level 60 or above the stored xp is ignored and the requirement for the capped level is
     * returned instead, so the tooltip shows a full bar such as [3624/3624] for a common weapon.
     */
    public static int getXp(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();

        int level = getLevel(stack);
        if (level >= 60)
            return getRequiredXp(stack);

        return tag.m_128451_("etheria$xp");
    }

    public static void setXp(ItemStack stack, int xp) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_("etheria$xp", xp);
    }

    /**
     * The level is written as given, with no clamping; addXp only raises it one step at a time and
     * stops at 60.
     */
    public static ItemStack setLevel(ItemStack stack, int level) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_("etheria$level", level);
        return stack;
    }

    public static int getStars(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();

        // When the key check fails, stars default to 1 and are written back.
        if (!tag.m_128441_("etheria$stars"))
            tag.m_128405_("etheria$stars", 1);

        return tag.m_128451_("etheria$stars");
    }

    public static ItemStack setStars(ItemStack stack, int level) {
        stack.m_41784_().m_128405_("etheria$stars", level);
        return stack;
    }

    /**
     * Non-weapon stacks get an empty list. Otherwise the lines come in this order: type and
     * rarity, a blank, xp and level, the main stat, a blank, the passive section when the weapon
     * has attributes, then damage and speed.
     */
    public static List<Component> getTooltip(ItemStack stack) {
        if (!(stack.m_41720_() instanceof WeaponItem weaponItem)) return new ArrayList<>();

        List<Component> tooltip = new ArrayList<>();
        WeaponRarity rarity = weaponItem.getWeaponRarity();
        WeaponType type = weaponItem.getType();
        String typeKey = "etheria.weapon.type." + type.name().toLowerCase();
        MutableComponent typeComponent = Component.m_237115_(typeKey);

        int xp = getXp(stack);
        int level = getLevel(stack);
        float attackDamage = weaponItem.calculateDamage(stack);
        float attackSpeed = weaponItem.calculateAttackSpeed(stack);
        int color = rarity.getEndColor();
        int reqXp = WeaponUtils.getRequiredXp(stack);

        tooltip.add(typeComponent.m_130948_(Style.f_131099_.m_178520_(color)));
        String rarityKey = "etheria.weapon.rarity." + rarity.name().toLowerCase();
        tooltip.add(
                Component.m_237115_("etheria.tooltip.rarity")
                                .m_130940_(ChatFormatting.GRAY)
                                .m_7220_(Component.m_237115_(rarityKey).m_130940_(ChatFormatting.WHITE))
        );
        tooltip.add(Component.m_237119_());

        // Experience and level
        tooltip.add(
                Component.m_237115_("etheria.tooltip.xp")
                        .m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_("[" + xp + "/" + reqXp + "]").m_130940_(ChatFormatting.WHITE))
        );
        tooltip.add(
                Component.m_237115_("etheria.tooltip.level")
                        .m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_("[" + level + "/60]").m_130940_(ChatFormatting.WHITE))
        );

        // Main stat summary
        if (weaponItem.getAdditionalAttributes() != null) {
            Pair<StatType, double[]> mainStatPair = weaponItem.getAdditionalAttributes().getMainStat();
            // The main stat line is skipped when there is no pair or its array is empty, because
            // min and max are taken from the first and last elements.
            if (mainStatPair != null && mainStatPair.getSecond() != null && mainStatPair.getSecond().length > 0) {
                StatType stat = mainStatPair.getFirst();
                double[] mainStat = mainStatPair.getSecond();

                double min = mainStat[0];
                double max = mainStat[mainStat.length - 1];

                // The value is interpolated linearly from min at level 1 to max at level 60. For
                // example, min 10 and max 69 at level 30 give 10 + 59 * 29/59 = 39.
                double currentValue;
                if (level >= 60) {
                    currentValue = max;
                } else if (level <= 1) {
                    currentValue = min;
                } else {
                    currentValue = min + (max - min) * ((level - 1) / 59.0);
                }

                String statKey = "etheria.stat." + stat.name().toLowerCase();

                tooltip.add(
                        Component.m_237113_(" \u25b6 ")
                                .m_130940_(ChatFormatting.GRAY)
                                .m_7220_(Component.m_237115_(statKey).m_130940_(ChatFormatting.WHITE))
                                .m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY))
                                .m_7220_(Component.m_237113_("+" + format(currentValue))
                                        .m_130948_(Style.f_131099_.m_178520_(color)))
                );
            }
        }
        tooltip.add(Component.m_237119_());

        // Passive
        if (weaponItem.getAdditionalAttributes() != null && !weaponItem.getAdditionalAttributes().getAttributes().isEmpty()) {
            int stars = getStars(stack);
            weaponItem.getAdditionalAttributes().buildPassiveTooltip(stack.m_41720_(), tooltip, stars, color);
            tooltip.add(Component.m_237119_());
        }

        // Statistics
        tooltip.add(Component.m_237115_("etheria.tooltip.statistics").m_130948_(Style.f_131099_.m_178520_(color)));

        tooltip.add(Component.m_237113_(" \u25b6 ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237115_("etheria.tooltip.stat.damage").m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_(format(attackDamage)).m_130940_(ChatFormatting.GRAY)));

        tooltip.add(Component.m_237113_(" \u25b6 ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237115_("etheria.tooltip.stat.attack_speed").m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_(format(4.0f + attackSpeed)).m_130940_(ChatFormatting.GRAY)));

        return tooltip;
    }

    /**
     * Locale.ROOT keeps a decimal point whatever the player's locale; 1.5 becomes 1.50.
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Non-weapons return -1. Level 60 is counted as 59, so the capped level still has a positive
     * requirement. The result is the rarity factor times level^1.5 truncated to int: a common
     * weapon needs 8 * 8 = 64 at level 4 and 8 * 453 = 3624 at level 59.
     */
    public static int getRequiredXp(ItemStack stack) {
        if (!(stack.m_41720_() instanceof WeaponItem weapon)) return -1;

        int level = getLevel(stack);
        if (level == 60)
            level--;

        int factor = switch (weapon.getWeaponRarity()) {
            case COMMON -> 8;
            case FORTIFIED -> 10;
            case RARE -> 12;
            case ANCIENT -> 14;
            case ASCENDED -> 19;
            case STARRY -> 24;
        };

        return factor * (int) Math.pow(level, 1.5);
    }

    /**
     * Non-weapons and capped weapons come back untouched. The gained xp is added to the stored xp
     * and spent level by level. getRequiredXp reads the level from the stack, so setLevel has to
     * run before the next pass. Example: a common weapon at level 1 with 0 xp gains 30; spending 8
     * leaves 22 at level 2, spending 16 leaves 6 at level 3, which needs 40, so 6 is stored.
     */
    public static ItemStack addXp(ItemStack stack, int xpToAdd) {
        if (!(stack.m_41720_() instanceof WeaponItem)) return stack;

        int currentLevel = getLevel(stack);
        if (currentLevel >= 60) return stack;
        int currentXp = getXp(stack);
        int totalXp = currentXp + xpToAdd;

        // calculate how many levels can be levelled up
        while (currentLevel < 60) {
            int requiredXp = getRequiredXp(stack);
            if (totalXp < requiredXp) {
                setXp(stack, totalXp);
                return stack;
            }
            totalXp -= requiredXp;
            currentLevel++;
            setLevel(stack, currentLevel);

            // if max level, reset xp
            if (currentLevel >= 60) {
                setXp(stack, 0);
                return stack;
            }
        }
        setXp(stack, 0);
        return stack;
    }
    /**
     * Stores one float per stat, keyed by the stat's enum name, in the STATS_TAG compound. The
     * value is taken at index starLevel, clamped to the last element: with three values and
     * starLevel 5, index 2 is used. Stats with empty arrays are not written.
     */
    public static void writeStatsToNbt(ItemStack stack, AttributeEffectBuilder builder, int starLevel) {
        CompoundTag tag = stack.m_41698_(STATS_TAG);
        for (Map.Entry<StatType, double[]> entry : builder.getAttributes().entrySet()) {
            StatType stat = entry.getKey();
            double[] values = entry.getValue();
            if (values.length > 0) {
                tag.m_128350_(stat.name(), (float) values[Math.min(starLevel, values.length - 1)]);
            }
        }
    }



}
