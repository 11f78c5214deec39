// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.common.loot.IGlobalLootModifier (changes the items any loot table generates).
package net.minecraftforge.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.RegistryCodecs;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryManager;

public interface IGlobalLootModifier {
    /** A JSON array of loot conditions. */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = LootItemCondition.CODEC.listOf()
            .xmap(list -> list.toArray(new LootItemCondition[0]), Arrays::asList);

    /** {"type": "<id of a codec registered in forge:global_loot_modifier_serializers>", ...fields}. */
    Codec<IGlobalLootModifier> DIRECT_CODEC = RegistryCodecs.ID.<Codec<? extends IGlobalLootModifier>>comapFlatMap(
            id -> {
                Codec<? extends IGlobalLootModifier> codec = RegistryManager.get(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS).getValue(id);
                return codec == null ? DataResult.error(() -> "Unknown global loot modifier type: " + id) : DataResult.success(codec);
            },
            codec -> RegistryManager.get(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS).getKey(codec)
    ).dispatch(IGlobalLootModifier::codec, codec -> codec);

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    /** The registered codec that reads and writes this modifier. */
    Codec<? extends IGlobalLootModifier> codec();
}
