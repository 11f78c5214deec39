/*
 * Describes one trial: a cooldown, named waves of mob ids, and named reward pools, where each pool
 * has a chance and a list of item ids. The data is built through TrialInfoBuilder and stored as
 * NBT by serializeNBT and deserializeNBT, using key/value entry lists. copy makes a deep copy, so
 * changes to the copy's lists leave the original untouched. getCurrentMobId and getNextMobId walk
 * the wave keys in the mobs map's iteration order and wrap to the first key. getEntity and getItem
 * resolve ids against the Forge registries.
 */
package it.callefen.etheria.magic.trial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

@Data
@AllArgsConstructor
@Builder
public class TrialInfo {
    private String id;
    private int cooldown;
    private Map<String, List<String>> mobs;
    private Map<String, TrialInfoBuilder.LootData> rewards;

    public TrialInfo() {}

    /**
     * Requires mobs and rewards to be non-null, since both are iterated, and the no-argument
     * constructor leaves them null. Every list is rebuilt as an ArrayList, so a copy of a
     * builder-made trial, whose lists are unmodifiable, can be changed freely.
     */
    public TrialInfo copy() {
        TrialInfo copy = new TrialInfo();
        copy.setId(this.id);
        copy.setCooldown(this.cooldown);

        Map<String, List<String>> mobsCopy = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : this.mobs.entrySet()) {
            mobsCopy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        copy.setMobs(mobsCopy);

        Map<String, TrialInfoBuilder.LootData> rewardsCopy = new HashMap<>();
        for (Map.Entry<String, TrialInfoBuilder.LootData> entry : this.rewards.entrySet()) {
            rewardsCopy.put(entry.getKey(), TrialInfoBuilder.LootData.builder()
                    .rewards(new ArrayList<>(entry.getValue().rewards))
                    .chance(entry.getValue().chance)
                    .build());
        }
        copy.setRewards(rewardsCopy);

        return copy;
    }

    @Nullable
    public EntityType<?> getEntity(String id) {
        ResourceLocation resourceLocation = new ResourceLocation(id);
        if (ForgeRegistries.ENTITY_TYPES.containsKey(resourceLocation)) {
            return ForgeRegistries.ENTITY_TYPES.getValue(resourceLocation);
        } else {
            return null;
        }
    }

    @Nullable
    public Item getItem(String id) {
        ResourceLocation resourceLocation = new ResourceLocation(id);
        if (ForgeRegistries.ITEMS.containsKey(resourceLocation)) {
            return ForgeRegistries.ITEMS.getValue(resourceLocation);
        } else {
            return null;
        }
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();

        tag.m_128359_("id", this.id);
        tag.m_128405_("cooldown", this.cooldown);

        // Serialize the mobs map
        ListTag mobsTag = new ListTag();
        for (Map.Entry<String, List<String>> entry : this.mobs.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128359_("key", entry.getKey());
            ListTag valueTag = new ListTag();
            for (String mob : entry.getValue()) {
                valueTag.add(StringTag.m_129297_(mob));
            }
            entryTag.m_128365_("value", valueTag);
            mobsTag.add(entryTag);
        }
        tag.m_128365_("mobs", mobsTag);

        // Serialize the rewards map
        ListTag rewardsTag = new ListTag();
        for (Map.Entry<String, TrialInfoBuilder.LootData> entry : this.rewards.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128359_("key", entry.getKey());
            // The chance sits beside key and value in each entry, so one LootData round-trips as
            // one compound.
            entryTag.m_128350_("chance", entry.getValue().chance);
            ListTag valueTag = entry.getValue().getRewards().stream()
                    .map(StringTag::m_129297_)
                    .collect(Collectors.toCollection(ListTag::new));
            entryTag.m_128365_("value", valueTag);
            rewardsTag.add(entryTag);
        }
        tag.m_128365_("rewards", rewardsTag);

        return tag;
    }

    public static TrialInfo deserializeNBT(CompoundTag tag) {
        String id = tag.m_128461_("id");
        int cooldown = tag.m_128451_("cooldown");

        // Deserialize the mobs map
        ListTag mobsTag = tag.m_128437_("mobs", 10);
        Map<String, List<String>> mobs = new HashMap<>();
        for (int i = 0; i < mobsTag.size(); i++) {
            CompoundTag entryTag = mobsTag.m_128728_(i);
            String key = entryTag.m_128461_("key");
            ListTag valueTag = entryTag.m_128437_("value", 8);
            List<String> values = new ArrayList<>();
            for (int j = 0; j < valueTag.size(); j++) {
                // The inner loop keeps the mob ids in the order they were written.
                values.add(valueTag.m_128778_(j));
            }
            mobs.put(key, values);
        }

        // Deserialize the rewards map
        ListTag rewardsTag = tag.m_128437_("rewards", 10);
        Map<String, TrialInfoBuilder.LootData> rewards = new HashMap<>();
        for (int i = 0; i < rewardsTag.size(); i++) {
            CompoundTag entryTag = rewardsTag.m_128728_(i);
            String key = entryTag.m_128461_("key");
            float chance = entryTag.m_128457_("chance");
            List<String> values = entryTag.m_128437_("value", 8).stream()
                    .map(tagElement -> ((StringTag) tagElement).m_7916_())
                    .collect(Collectors.toList());
            // LootData's constructor takes chance first and then rewards, matching its field
            // order.
            rewards.put(key, new TrialInfoBuilder.LootData(chance, values));
        }

        return new TrialInfo(id, cooldown, mobs, rewards);
    }

    /**
     * Returns the key after currentId, or the first key when currentId is the last key or not a
     * key at all. With keys [a, b, c], a gives b, c gives a, and an unknown id gives a. The order
     * is the HashMap's iteration order, not insertion order. An empty mobs map makes keys.get(0)
     * throw IndexOutOfBoundsException.
     */
    public String getNextMobId(String currentId) {
        List<String> keys = new ArrayList<>(mobs.keySet());
        int currentIndex = keys.indexOf(currentId);
        if (currentIndex == -1 || currentIndex == keys.size() - 1) {
            return keys.get(0);
        } else {
            return keys.get(currentIndex + 1);
        }
    }

    /**
     * Returns currentId itself when it is a wave key, otherwise the first key. With keys [a, b],
     * an unknown id gives a. Like getNextMobId, it throws on an empty map.
     */
    public String getCurrentMobId(String currentId) {
        List<String> keys = new ArrayList<>(mobs.keySet());
        int currentIndex = keys.indexOf(currentId);
        if (currentIndex == -1) {
            return keys.get(0);
        } else {
            return keys.get(currentIndex);
        }
    }

    public static class TrialInfoBuilder {
        private Map<String, List<String>> mobs = new HashMap<>();
        private Map<String, LootData> rewards = new HashMap<>();

        public TrialInfoBuilder addMobs(String category, String... mobList) {
            // A repeated category replaces its earlier mob list. Stream.toList gives an
            // unmodifiable list, so these lists cannot be changed in place.
            mobs.put(category, Arrays.stream(mobList).toList());
            return this;
        }

        public TrialInfoBuilder addRewards(String category, float chance, String... rewardList) {
            // chance is stored as given, with no range check, and a repeated category replaces its
            // earlier pool.
            rewards.put(category, LootData.builder().rewards(Arrays.stream(rewardList).toList()).chance(chance).build());
            return this;
        }

        /**
         * The constructor is package-private, so code outside this package creates LootData
         * through its builder.
         */
        @Data
        @AllArgsConstructor(access = AccessLevel.PACKAGE)
        @Builder
        public static class LootData {
            float chance;
            List<String> rewards;
        }
    }
}
