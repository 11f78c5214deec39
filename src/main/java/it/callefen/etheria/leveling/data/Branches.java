/*
 * Lists the skill branches, with NONE as a fallback, and maps them from strings, to Russian
 * display labels and to icon item stacks.
 */
package it.callefen.etheria.leveling.data;

import it.callefen.etheria.registry.ItemRegistry;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public enum Branches {
    MINING,
    WOODCUTTING,
    COMBAT,
    MAGIC,
    EXPLORATION,
    FARMING,
    FISHING,
    NONE;

    // get branch by string
    public static Branches getBranch(String mastery) {
        // Upper-casing makes the match case-insensitive, so "mining" gives MINING. Any unknown
        // name falls to NONE, and a null string throws before the switch.
        return switch (mastery.toUpperCase()) {
            case "MINING" -> MINING;
            case "WOODCUTTING" -> WOODCUTTING;
            case "COMBAT" -> COMBAT;
            case "MAGIC" -> MAGIC;
            case "EXPLORATION" -> EXPLORATION;
            case "FARMING" -> FARMING;
            case "FISHING" -> FISHING;
            case "NONE" -> NONE;
            default -> NONE;
        };
    }

        public static String getRuBranch(Branches mastery) {
            // The switch covers every constant with no default, so each branch gets a label. NONE
            // gets placeholder text instead of a Russian name.
            return switch (mastery) {
                case MINING -> "Добыча";
                case WOODCUTTING -> "Деревообработка";
                case COMBAT -> "Бой";
                case MAGIC -> "Магия";
                case EXPLORATION -> "Исследования";
                case FARMING -> "Фермерство";
                case FISHING -> "Рыболовство";
                case NONE -> "404 empty";
            };
        }

    public static ItemStack getItem(Branches branch) {
        return switch (branch) {
            case MINING -> new ItemStack(Items.f_42385_);
            case WOODCUTTING -> new ItemStack(Items.f_42433_);
            case COMBAT -> new ItemStack(Items.f_42383_);
            // MAGIC is the only branch whose icon comes from the mod's own item registry; the
            // others use vanilla items.
            case MAGIC -> new ItemStack(ItemRegistry.MAGIC_STICK.get());
            case EXPLORATION -> new ItemStack(Items.f_42522_);
            case FARMING -> new ItemStack(Items.f_42405_);
            case FISHING -> new ItemStack(Items.f_42523_);
            // Only NONE reaches here; it returns a static ItemStack field rather than a new stack.
            default -> ItemStack.f_41583_;
        };
    }
}
