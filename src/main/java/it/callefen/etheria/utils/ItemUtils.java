/*
 * Static helpers for items held or carried by a player. They check and locate items in either
 * hand, scan inventory slots in index order for a stack by item or by class, and replace or remove
 * stacks in the inventory's f_35974_ list. They also return fixed groups of registry items,
 * convert between items and registry id strings through ForgeRegistries.ITEMS, turn dotted strings
 * into namespaced ids, and round-trip an Ingredient through its JSON text. Most lookups return a
 * fallback value when nothing is found; getHandWithItem returns null.
 */
package it.callefen.etheria.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import it.callefen.etheria.registry.ItemRegistry;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemUtils {
    public static boolean onHand(Player player, Item item) {
        return player.m_21205_().m_41720_().m_5456_().equals(item)
                || player.m_21206_().m_41720_().equals(item);
    }

    /**
     * Tests the main-hand item before the off-hand item and stops at the first true result.
     */
    public static boolean onHand(Player player, Predicate<Item> condition) {
        Item mainHand = player.m_21205_().m_41720_();
        Item offHand = player.m_21206_().m_41720_();
        return condition.test(mainHand) || condition.test(offHand);
    }

    /**
     * Each call builds a new unmodifiable list of seventeen items; List.of rejects nulls, so every
     * supplier's get must return an item. getResourceItems works the same way.
     */
    public static List<Item> getAllArtifacts() {
        return List.of(ItemRegistry.BURNING_HEART.get(), ItemRegistry.RADIANCE_FIRE.get(), ItemRegistry.FLAME_WINGS.get(), ItemRegistry.HELLFIRE_STAR.get(), ItemRegistry.FLAMING_ROSE.get(),

                ItemRegistry.FROSTWIND_MIRROR.get(), ItemRegistry.ICE_MASK.get(), ItemRegistry.FROST_SCROLL.get(), ItemRegistry.SNOW_ROSE.get(),

                ItemRegistry.WINGER_PENDANT.get(), ItemRegistry.ZEPHYR_CLOAK.get(), ItemRegistry.EYE_OF_THE_STORM.get(), ItemRegistry.FEATHERED_LOOP.get(), ItemRegistry.BREEZE_SHELL.get(),


                ItemRegistry.WHISPER_FANG.get(), ItemRegistry.DROWNED_HOURGLASS.get(), ItemRegistry.TRENCH_AMULET.get());
    }

    public static List<Item> getResourceItems() {
        return List.of(
                ItemRegistry.FLAME_FRAGMENT.get(), ItemRegistry.CHARRED_CRYSTAL.get(), ItemRegistry.EMBERITE.get(),
                ItemRegistry.THAWING_CRYSTAL.get(), ItemRegistry.FIRE_SEAL.get(),
                ItemRegistry.AERO_LENS.get(), ItemRegistry.DRIFT_FEATHER.get(), ItemRegistry.GLIDE_CRYSTAL.get(), ItemRegistry.WIND_DUST.get(), ItemRegistry.ZEPHYR_CORE.get(),

                ItemRegistry.SNOW_STONE.get(), ItemRegistry.ICE_SHARD.get(), ItemRegistry.ICE_CRYSTAL.get(), ItemRegistry.FROZEN_STAR.get(), ItemRegistry.FROST_HEART.get(), ItemRegistry.MIRROR_TEAR.get(),

                ItemRegistry.TIDE_CRYSTAL.get()

        );
    }

    /**
     * The main hand wins when both hands hold the item. Null means neither hand does, so callers
     * must check the result before using it.
     */
    @Nullable
    public static InteractionHand getHandWithItem(ServerPlayer player, Item item) {
        if (player.m_21205_().m_41720_().equals(item)) {
            return InteractionHand.MAIN_HAND;
        } else if (player.m_21206_().m_41720_().equals(item)) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    /**
     * Returns the item's key in ForgeRegistries.ITEMS as a string, or "minecraft:grass_block" when
     * the registry has no key for it.
     */
    public static String getItemIdFromStack(ItemStack stack) {
        Item item = stack.m_41720_();
        ResourceLocation registryName = ForgeRegistries.ITEMS.getKey(item);
        if (registryName != null) {
            return registryName.toString();
        } else {
            return "minecraft:grass_block";
        }
    }

    /**
     * Replaces only the first slot in f_35974_ whose stack passes ItemStack.m_150942_ against
     * original. Later matches are left alone, and nothing changes if no slot matches.
     */
    public static void replaceItemInInventory(Inventory inventory, ItemStack original, ItemStack replacement) {
        for (int i = 0; i < inventory.f_35974_.size(); i++) {
            ItemStack slotStack = inventory.m_8020_(i);
            if (ItemStack.m_150942_(slotStack, original)) {
                inventory.m_6836_(i, replacement);
                break;
            }
        }
    }

    public static void replaceItemInInventory(Inventory inventory, int slot, ItemStack replacement) {
        inventory.m_6836_(slot, replacement);
    }

    /**
     * Clears or shrinks matching slots in index order until the amount is used up. With amount 10
     * and matching slots of 4 and 8, the first slot is set to ItemStack.f_41583_ and the second
     * shrinks by 6 to 2. If the matches hold fewer items than requested, all of them are cleared
     * and no error is reported.
     */
    public static void removeItemsFromInventory(Inventory inventory, ItemStack targetItemStack, int amount) {
        int remainingAmount = amount;

        for (int i = 0; i < inventory.f_35974_.size(); i++) {
            ItemStack stackInSlot = inventory.f_35974_.get(i);

            if (ItemStack.m_150942_(stackInSlot, targetItemStack)) {
                int stackCount = stackInSlot.m_41613_();

                if (stackCount <= remainingAmount) {
                    inventory.f_35974_.set(i, ItemStack.f_41583_);
                    remainingAmount -= stackCount;
                } else {
                    stackInSlot.m_41774_(remainingAmount);
                    remainingAmount = 0;
                }

                if (remainingAmount <= 0) {
                    break;
                }
            }
        }
    }

    /**
     * Same removal as the overload above, with the amount taken from the count of targetItemStack
     * itself.
     */
    public static void removeItemsFromInventory(Inventory inventory, ItemStack targetItemStack) {
        int remainingAmount = targetItemStack.m_41613_();

        for (int i = 0; i < inventory.f_35974_.size(); i++) {
            ItemStack stackInSlot = inventory.f_35974_.get(i);

            if (ItemStack.m_150942_(stackInSlot, targetItemStack)) {
                int stackCount = stackInSlot.m_41613_();

                if (stackCount <= remainingAmount) {
                    inventory.f_35974_.set(i, ItemStack.f_41583_);
                    remainingAmount -= stackCount;
                } else {
                    stackInSlot.m_41774_(remainingAmount);
                    remainingAmount = 0;
                }

                if (remainingAmount <= 0) {
                    break;
                }
            }
        }
    }

    /**
     * Keeps the second and third dot-separated parts, so "item.etheria.ice_shard" becomes
     * "etheria:ice_shard". Any string that does not split into exactly three parts gives an empty
     * string.
     */
    public static String convertItemString(String itemString) {
        String[] parts = itemString.split("\\.");

        if (parts.length != 3) {
            return "";
        }

        String modId = parts[1];
        String itemId = parts[2];

        return modId + ":" + itemId;
    }

    /**
     * Compares items by identity and skips stacks for which m_41619_ is true, returning the first
     * match in slot order.
     */
    public static ItemStack findItemInInventory(Player player, Item item) {
        for (int i = 0; i < player.m_150109_().m_6643_(); ++i) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == item) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * Matches by runtime type with Class.isInstance, so subclasses and implementers of an
     * interface also count.
     */
    public static ItemStack findItemByClass(Player player, Class<?> itemClass) {
        for (int i = 0; i < player.m_150109_().m_6643_(); ++i) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && itemClass.isInstance(stack.m_41720_())) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * Null, or an ingredient for which m_43947_ is true, becomes an empty string, which
     * deserialize maps back to Ingredient.f_43901_.
     */
    public static String serialize(Ingredient ingredient) {
        if (ingredient == null || ingredient.m_43947_()) {
            return "";
        }
        JsonElement json = ingredient.m_43942_();
        return json.toString();
    }

    /**
     * Only JsonSyntaxException is caught; any other exception thrown while parsing or building the
     * Ingredient reaches the caller.
     */
    public static Ingredient deserialize(String json) {
        if (json == null || json.isEmpty()) {
            return Ingredient.f_43901_;
        }

        try {
            JsonElement element = JsonParser.parseString(json);
            return Ingredient.m_43917_(element);
        } catch (JsonSyntaxException e) {
            return Ingredient.f_43901_;
        }
    }

    public static @NotNull Item byIdString(String id) {
        if (id == null || id.isEmpty()) return ItemStack.f_41583_.m_41720_();
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        return item == null ? Items.f_41852_ : item;
    }

    /**
     * A null item and an item with no registry key both give "minecraft:air".
     */
    public static String getIdString(Item item) {
        if (item == null) return "minecraft:air";
        ResourceLocation location = ForgeRegistries.ITEMS.getKey(item);
        return location == null ? "minecraft:air" : location.toString();
    }
}
