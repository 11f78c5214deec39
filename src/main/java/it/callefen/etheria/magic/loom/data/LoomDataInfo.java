/*
 * Holds the item pools a loom draws from, split into four rarity tiers, each a list of item id
 * strings under one id. A hand-written builder fills the tiers either with raw strings or with
 * Item objects whose description id is reshaped by convertItemString. Persistence hands the whole
 * object to NbtUtils, with the stored fields marked @AutoSerialize. The getRandom methods pick a
 * uniformly random entry from one tier.
 */
package it.callefen.etheria.magic.loom.data;

import it.callefen.etheria.utils.NbtUtils;
import it.callefen.etheria.utils.annotations.AutoSerialize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.util.INBTSerializable;

@Data
@AllArgsConstructor
@Builder
public class LoomDataInfo implements INBTSerializable<CompoundTag> {

    @AutoSerialize
    private String id;

    @AutoSerialize
    private List<String> commonItems;

    @AutoSerialize
    private List<String> epicItems;

    @AutoSerialize
    private List<String> legendaryItems;

    @AutoSerialize
    private List<String> mythicalItems;

    private static final Random random = new Random();

    @Override
    public CompoundTag serializeNBT() {
        return NbtUtils.serialize(this);
    }

    @Override
    public void deserializeNBT(CompoundTag compoundTag) {
        NbtUtils.deserialize(this, compoundTag);
    }

    public String getRandomCommonItem() {
        // nextInt(0) throws IllegalArgumentException, so a tier must hold at least one entry
        // before it is sampled. The same holds for the three pickers below.
        return commonItems.get(random.nextInt(commonItems.size()));
    }

    public String getRandomLegendaryItems() {
        return legendaryItems.get(random.nextInt(legendaryItems.size()));
    }

    public String getRandomMythicItems() {
        return mythicalItems.get(random.nextInt(mythicalItems.size()));
    }

    public String getRandomEpicItem() {
        return epicItems.get(random.nextInt(epicItems.size()));
    }

    // Turns a three-part description id ("type.modid.name") into "modid:name"
    public static String convertItemString(String itemString) {
        // split drops trailing empty pieces, so "type.mod." yields two parts and is rejected.
        // "block.mymod.gem" yields three parts and becomes "mymod:gem".
        String[] parts = itemString.split("\\.");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Неверный формат строки: " + itemString);
        }

        String modId = parts[1];
        String itemId = parts[2];

        return modId + ":" + itemId;
    }

    public static LoomDataInfoBuilder builder() {
        return new LoomDataInfoBuilder();
    }

    public static class LoomDataInfoBuilder {
        private String id;

        /**
         * Tier lists start empty and every adder appends, so repeated calls accumulate and
         * duplicates are kept.
         */
        private List<String> commonItems = new ArrayList<>();
        private List<String> epicItems = new ArrayList<>();

        private List<String> legendaryItems = new ArrayList<>();
        private List<String> mythicalItems = new ArrayList<>();

        public LoomDataInfoBuilder common(String skill) {
            commonItems.add(skill);

            return this;
        }

        public LoomDataInfoBuilder common(Item item) {
            // The Item overloads pass m_5524_() through convertItemString, so a value without
            // exactly three dot-separated parts throws as soon as it is added.
            commonItems.add(convertItemString(item.m_5524_()));

            return this;
        }

        public LoomDataInfoBuilder epic(String skill) {
            epicItems.add(skill);

            return this;
        }

        public LoomDataInfoBuilder legendary(Item item) {
            legendaryItems.add(convertItemString(item.m_5524_()));

            return this;
        }

        public LoomDataInfoBuilder mythical(Item item) {
            mythicalItems.add(convertItemString(item.m_5524_()));

            return this;
        }

        public LoomDataInfoBuilder mythicals(String... infos) {
            mythicalItems.addAll(Arrays.asList(infos));

            return this;
        }

        public LoomDataInfoBuilder legendarys(String... infos) {
            legendaryItems.addAll(Arrays.asList(infos));

            return this;
        }

        public LoomDataInfoBuilder epic(Item item) {
            epicItems.add(convertItemString(item.m_5524_()));

            return this;
        }

        public LoomDataInfoBuilder commons(String... infos) {
            commonItems.addAll(Arrays.asList(infos));

            return this;
        }

        public LoomDataInfoBuilder epics(String... infos) {
            epicItems.addAll(Arrays.asList(infos));

            return this;
        }
    }
}
