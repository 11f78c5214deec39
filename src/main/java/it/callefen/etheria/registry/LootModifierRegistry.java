/*
 * Declares the Forge deferred register for global loot modifier codecs in the etheria namespace
 * and queues two codecs on it, so loot modifier JSON can name them by type as etheria:artifacts
 * and etheria:items.
 */
package it.callefen.etheria.registry;

import com.mojang.serialization.Codec;

import it.callefen.etheria.world.loot.ArtifactsLootModifier;
import it.callefen.etheria.world.loot.ItemsLootModifier;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Loot Modifier Registry for the Etheria mod.
 * This class registers loot modifiers used in the mod.
 *
 * @see ArtifactsLootModifier
 * @see ItemsLootModifier
 */
public class LootModifierRegistry {
    /**
     * Nothing here registers until CODECS is attached to the mod event bus, and the two
     * RegistryObjects below hold no value before that.
     */
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> CODECS = DeferredRegister.create(
            ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "etheria");

    public static final RegistryObject<Codec<ArtifactsLootModifier>> ARTIFACTS = LootModifierRegistry.CODECS.register("artifacts", () -> ArtifactsLootModifier.CODEC);
    public static final RegistryObject<Codec<ItemsLootModifier>> ITEMS = LootModifierRegistry.CODECS.register("items", () -> ItemsLootModifier.CODEC);
}
