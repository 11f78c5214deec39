// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.crafting.Ingredient (a test for item stacks: listed items or an item tag; JSON form {"item": id} / {"tag": id} / array).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class Ingredient implements Predicate<ItemStack> {
    /** EMPTY */
    public static final Ingredient f_43901_ = new Ingredient(List.of(), List.of());

    private final List<Item> items;
    private final List<TagKey<Item>> tags;

    protected Ingredient(List<Item> items, List<TagKey<Item>> tags) {
        this.items = items;
        this.tags = tags;
    }

    /** of(items) */
    public static Ingredient m_43929_(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike i : items) {
            Item item = i.m_5456_();
            if (item != Items.f_41852_) list.add(item);
        }
        return list.isEmpty() ? f_43901_ : new Ingredient(list, List.of());
    }

    /** of(stacks) */
    public static Ingredient m_43927_(ItemStack... stacks) {
        List<Item> list = new ArrayList<>();
        for (ItemStack s : stacks) {
            if (!s.m_41619_()) list.add(s.m_41720_());
        }
        return list.isEmpty() ? f_43901_ : new Ingredient(list, List.of());
    }

    /** getItems: one stack per matching item */
    public ItemStack[] m_43908_() {
        // Builds a new array on every call, whereas Minecraft's Ingredient caches the array on
        // first use.
        List<ItemStack> out = new ArrayList<>();
        for (Item i : items) out.add(new ItemStack(i));
        var manager = ForgeRegistries.ITEMS.tags();
        for (TagKey<Item> t : tags) {
            if (manager != null) manager.getTag(t).stream().forEach(i -> out.add(new ItemStack(i)));
        }
        return out.toArray(new ItemStack[0]);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (m_43947_()) return stack.m_41619_();
        if (stack.m_41619_()) return false;
        if (items.contains(stack.m_41720_())) return true;
        var manager = ForgeRegistries.ITEMS.tags();
        for (TagKey<Item> t : tags) {
            if (manager != null && manager.getTag(t).contains(stack.m_41720_())) return true;
        }
        return false;
    }

    /** isEmpty */
    public boolean m_43947_() {
        return items.isEmpty() && tags.isEmpty();
    }

    /** toJson */
    public JsonElement m_43942_() {
        List<JsonObject> entries = new ArrayList<>();
        for (Item i : items) {
            JsonObject o = new JsonObject();
            o.addProperty("item", String.valueOf(ForgeRegistries.ITEMS.getKey(i)));
            entries.add(o);
        }
        for (TagKey<Item> t : tags) {
            JsonObject o = new JsonObject();
            o.addProperty("tag", t.location().toString());
            entries.add(o);
        }
        if (entries.size() == 1) return entries.get(0);
        JsonArray array = new JsonArray();
        entries.forEach(array::add);
        return array;
    }

    /** fromJson */
    public static Ingredient m_43917_(JsonElement json) {
        if (json == null || json.isJsonNull()) throw new JsonParseException("Item cannot be null");
        List<Item> list = new ArrayList<>();
        List<TagKey<Item>> tagList = new ArrayList<>();
        List<JsonElement> entries = json.isJsonArray() ? new ArrayList<>() : List.of(json);
        if (json.isJsonArray()) json.getAsJsonArray().forEach(entries::add);
        for (JsonElement e : entries) {
            JsonObject o = e.getAsJsonObject();
            // An entry that holds both an item and a tag takes the item here, whereas Minecraft
            // rejects such an entry with a parse error.
            if (o.has("item")) {
                ResourceLocation id = new ResourceLocation(o.get("item").getAsString());
                Item item = ForgeRegistries.ITEMS.getValue(id);
                // An id naming air is accepted here as a listed item, whereas Minecraft rejects
                // air as an empty ingredient.
                if (item == null || (item == Items.f_41852_ && !id.m_135815_().equals("air"))) throw new JsonParseException("Unknown item '" + id + "'");
                list.add(item);
            } else if (o.has("tag")) {
                tagList.add(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(o.get("tag").getAsString())));
            } else {
                throw new JsonParseException("An ingredient entry needs either a tag or an item");
            }
        }
        if (list.isEmpty() && tagList.isEmpty()) return f_43901_;
        return new Ingredient(list, tagList);
    }

    @Override
    public String toString() {
        return "Ingredient" + Arrays.toString(m_43908_());
    }
}
