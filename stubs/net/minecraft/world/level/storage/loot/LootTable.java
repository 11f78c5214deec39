// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.storage.loot.LootTable (pools of weighted item entries rolled into item stacks; Forge's global loot modifiers run on the result).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Read from loot table JSON: "pools" with "rolls" and "bonus_rolls" (a number, or {min, max}
 * uniform, or {n, p} binomial), "conditions", and "entries" of type minecraft:item {name, weight,
 * functions}, minecraft:empty {weight} or minecraft:loot_table {name}; functions
 * minecraft:set_count {count, add} (others are ignored). After rolling, the global loot modifiers
 * (LootModifierManager) change the items, with this table's id as the queried id.
 */
public class LootTable {
    private final List<Pool> pools;
    private ResourceLocation lootTableId;

    public LootTable(List<Pool> pools, @Nullable ResourceLocation lootTableId) {
        this.pools = List.copyOf(pools);
        this.lootTableId = lootTableId;
    }

    public ResourceLocation getLootTableId() {
        return lootTableId == null ? BuiltInLootTables.EMPTY : lootTableId;
    }

    /** getRandomItems: rolls with the level's random */
    public ObjectArrayList<ItemStack> m_287195_(LootParams params) {
        return getRandomItems(new LootContext(params, params.m_287258_().m_213780_(), getLootTableId()));
    }

    /** Rolls the pools, then applies the global loot modifiers. */
    public ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
        ObjectArrayList<ItemStack> items = new ObjectArrayList<>();
        rollRaw(context, items, 0);
        context.setQueriedLootTableId(getLootTableId());
        return LootModifierManager.modifyLoot(getLootTableId(), items, context);
    }

    private void rollRaw(LootContext context, List<ItemStack> out, int depth) {
        for (Pool pool : pools) {
            pool.roll(context, out, depth);
        }
    }

    /** Fills the container: the rolled stacks go to random empty slots (extra stacks are dropped). */
    public void fill(Container container, LootParams params, long seed) {
        RandomSource random = seed == 0L ? params.m_287258_().m_213780_() : RandomSource.m_216335_(seed);
        ObjectArrayList<ItemStack> items = getRandomItems(new LootContext(params, random, getLootTableId()));
        List<Integer> emptySlots = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) {
            if (container.m_8020_(i).m_41619_()) emptySlots.add(i);
        }
        for (int i = emptySlots.size() - 1; i > 0; i--) {
            Collections.swap(emptySlots, i, random.m_188503_(i + 1));
        }
        int next = 0;
        // Stacks go one per slot and are never split. Minecraft also splits stacks over spare
        // empty slots, and it logs a warning when the container overflows.
        for (ItemStack stack : items) {
            if (stack.m_41619_()) continue;
            if (next >= emptySlots.size()) break;
            container.m_6836_(emptySlots.get(next++), stack);
        }
    }

    // ------------------------------------------------------------------ JSON

    /** Reads a loot table JSON object. */
    public static LootTable fromJson(JsonObject json, @Nullable ResourceLocation id) {
        // Table-level "functions" and "random_sequence" are ignored here. Minecraft applies the
        // table's functions to every rolled stack.
        List<Pool> pools = new ArrayList<>();
        if (json.has("pools")) {
            for (JsonElement element : json.getAsJsonArray("pools")) {
                pools.add(Pool.fromJson(element.getAsJsonObject()));
            }
        }
        return new LootTable(pools, id);
    }

    static List<LootItemCondition> readConditions(JsonObject json) {
        List<LootItemCondition> conditions = new ArrayList<>();
        if (json.has("conditions")) {
            for (JsonElement element : json.getAsJsonArray("conditions")) {
                // A condition that fails to parse, such as an unregistered type, is dropped
                // without error, so the roll acts as if it were absent. Minecraft rejects the
                // table instead.
                LootItemCondition.CODEC.parse(JsonOps.INSTANCE, element).result().ifPresent(conditions::add);
            }
        }
        return conditions;
    }

    static boolean allPass(List<LootItemCondition> conditions, LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) return false;
        }
        return true;
    }

    /** A number: constant, uniform {min, max} or binomial {n, p}. */
    public record NumberProvider(String type, float a, float b) {
        public static NumberProvider constant(float value) {
            return new NumberProvider("constant", value, value);
        }

        static NumberProvider fromJson(@Nullable JsonElement json, float fallback) {
            if (json == null) return constant(fallback);
            if (json.isJsonPrimitive()) return constant(json.getAsFloat());
            JsonObject object = json.getAsJsonObject();
            if (object.has("n") && object.has("p")) {
                return new NumberProvider("binomial", object.get("n").getAsFloat(), object.get("p").getAsFloat());
            }
            // The "type" key is not read. A minecraft:score provider, which Minecraft evaluates
            // from a scoreboard, falls through to a uniform of 0 to 0 here and so yields 0.
            if (object.has("value")) return constant(object.get("value").getAsFloat());
            float min = object.has("min") ? object.get("min").getAsFloat() : 0f;
            float max = object.has("max") ? object.get("max").getAsFloat() : min;
            return new NumberProvider("uniform", min, max);
        }

        public float getFloat(RandomSource random) {
            return switch (type) {
                case "uniform" -> a + random.m_188501_() * (b - a);
                case "binomial" -> {
                    int count = 0;
                    for (int i = 0; i < (int) a; i++) {
                        if (random.m_188501_() < b) count++;
                    }
                    yield count;
                }
                default -> a;
            };
        }

        public int getInt(RandomSource random) {
            if ("uniform".equals(type)) {
                int min = Math.round(a);
                int max = Math.round(b);
                return max <= min ? min : min + random.m_188503_(max - min + 1);
            }
            return Math.round(getFloat(random));
        }
    }

    public static class Pool {
        private final NumberProvider rolls;
        private final NumberProvider bonusRolls;
        private final List<Entry> entries;
        private final List<LootItemCondition> conditions;

        public Pool(NumberProvider rolls, NumberProvider bonusRolls, List<Entry> entries, List<LootItemCondition> conditions) {
            this.rolls = rolls;
            this.bonusRolls = bonusRolls;
            this.entries = List.copyOf(entries);
            this.conditions = List.copyOf(conditions);
        }

        static Pool fromJson(JsonObject json) {
            List<Entry> entries = new ArrayList<>();
            if (json.has("entries")) {
                for (JsonElement element : json.getAsJsonArray("entries")) {
                    entries.add(Entry.fromJson(element.getAsJsonObject()));
                }
            }
            // Pool-level "functions" are ignored here, unlike Minecraft, which applies them to
            // each stack the pool produces.
            return new Pool(NumberProvider.fromJson(json.get("rolls"), 1f), NumberProvider.fromJson(json.get("bonus_rolls"), 0f),
                    entries, readConditions(json));
        }

        void roll(LootContext context, List<ItemStack> out, int depth) {
            if (!allPass(conditions, context)) return;
            RandomSource random = context.getRandom();
            int count = rolls.getInt(random) + (int) Math.floor(bonusRolls.getFloat(random) * context.getLuck());
            for (int i = 0; i < count; i++) {
                List<Entry> usable = new ArrayList<>();
                int total = 0;
                for (Entry entry : entries) {
                    if (allPass(entry.conditions, context)) {
                        int weight = entry.getWeight(context.getLuck());
                        if (weight > 0) {
                            usable.add(entry);
                            total += weight;
                        }
                    }
                }
                if (usable.isEmpty()) continue;
                int pick = random.m_188503_(total);
                for (Entry entry : usable) {
                    pick -= entry.getWeight(context.getLuck());
                    if (pick < 0) {
                        entry.generate(context, out, depth);
                        break;
                    }
                }
            }
        }
    }

    public static class Entry {
        private final String type;
        @Nullable
        private final ResourceLocation name;
        private final int weight;
        private final int quality;
        private final List<JsonObject> functions;
        private final List<LootItemCondition> conditions;

        public Entry(String type, @Nullable ResourceLocation name, int weight, int quality, List<JsonObject> functions, List<LootItemCondition> conditions) {
            this.type = type;
            this.name = name;
            this.weight = weight;
            this.quality = quality;
            this.functions = List.copyOf(functions);
            this.conditions = List.copyOf(conditions);
        }

        static Entry fromJson(JsonObject json) {
            String type = json.has("type") ? json.get("type").getAsString() : "minecraft:item";
            if (!type.contains(":")) type = "minecraft:" + type;
            ResourceLocation name = json.has("name") ? ResourceLocation.m_135820_(json.get("name").getAsString()) : null;
            List<JsonObject> functions = new ArrayList<>();
            if (json.has("functions")) {
                JsonArray array = json.getAsJsonArray("functions");
                for (JsonElement element : array) functions.add(element.getAsJsonObject());
            }
            return new Entry(type, name, json.has("weight") ? json.get("weight").getAsInt() : 1,
                    json.has("quality") ? json.get("quality").getAsInt() : 0, functions, readConditions(json));
        }

        int getWeight(float luck) {
            return Math.max((int) Math.floor(weight + quality * luck), 0);
        }

        void generate(LootContext context, List<ItemStack> out, int depth) {
            switch (type) {
                case "minecraft:item" -> {
                    Item item = name == null ? null : ForgeRegistries.ITEMS.getValue(name);
                    // An item id that is not registered yields nothing here, where Minecraft
                    // rejects the table when loading it.
                    if (item == null) return;
                    ItemStack stack = new ItemStack(item, 1);
                    for (JsonObject function : functions) {
                        stack = applyFunction(function, stack, context);
                    }
                    if (!stack.m_41619_()) out.add(stack);
                }
                case "minecraft:loot_table" -> {
                    if (name == null || depth > 8) return;
                    LootTable table = LootDataManager.lookup(name);
                    if (table != null) table.rollRaw(context, out, depth + 1);
                }
                // Other entry types, such as minecraft:tag, minecraft:alternatives or
                // minecraft:group, which Minecraft rolls, produce nothing here.
                default -> {
                }
            }
        }

        private static ItemStack applyFunction(JsonObject function, ItemStack stack, LootContext context) {
            String id = function.has("function") ? function.get("function").getAsString() : "";
            if (!id.contains(":")) id = "minecraft:" + id;
            if (!allPass(readConditions(function), context)) return stack;
            if (id.equals("minecraft:set_count")) {
                int count = NumberProvider.fromJson(function.get("count"), 1f).getInt(context.getRandom());
                boolean add = function.has("add") && function.get("add").getAsBoolean();
                stack.m_41764_(Math.max(0, Math.min(add ? stack.m_41613_() + count : count, stack.m_41741_())));
            }
            return stack;
        }
    }
}
