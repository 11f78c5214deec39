// Stand-in helper (no Minecraft class of this name): codecs that name registry entries by id, shared by the worldgen and loot stand-ins.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegistryManager;

public final class RegistryCodecs {
    /** A resource location written as "namespace:path". */
    public static final Codec<ResourceLocation> ID = Codec.STRING.comapFlatMap(RegistryCodecs::parseId, ResourceLocation::toString);

    private RegistryCodecs() {
    }

    public static DataResult<ResourceLocation> parseId(String text) {
        ResourceLocation id = ResourceLocation.m_135820_(text);
        return id == null ? DataResult.error(() -> "Not a valid resource location: " + text) : DataResult.success(id);
    }

    /** Entries of the registry named by their id; unknown ids and unregistered values are errors. */
    public static <T> Codec<T> byId(ResourceKey<? extends Registry<T>> registryKey) {
        return ID.flatXmap(id -> {
            ForgeRegistry<T> registry = RegistryManager.get(registryKey);
            T value = registry.getValue(id);
            return value == null ? DataResult.error(() -> "Unknown " + registryKey.m_135782_() + " entry: " + id) : DataResult.success(value);
        }, value -> {
            ResourceLocation id = RegistryManager.get(registryKey).getKey(value);
            return id == null ? DataResult.error(() -> "Unregistered " + registryKey.m_135782_() + " entry: " + value) : DataResult.success(id);
        });
    }

    /**
     * Holders of the registry named by their id. An id not registered yet is filled by the
     * loader (null: the id is an error), so data-driven entries load on first use.
     */
    public static <T> Codec<Holder<T>> holderById(ResourceKey<? extends Registry<T>> registryKey, Function<ResourceLocation, T> loader) {
        return ID.flatXmap(id -> {
            ForgeRegistry<T> registry = RegistryManager.get(registryKey);
            if (!registry.containsKey(id)) {
                T loaded = loader == null ? null : loader.apply(id);
                if (loaded == null) {
                    return DataResult.error(() -> "Unknown " + registryKey.m_135782_() + " entry: " + id);
                }
                registry.register(id, loaded);
            }
            return DataResult.success((Holder<T>) registry.referenceFor(id));
        }, holder -> holder.m_203543_()
                .<DataResult<ResourceLocation>>map(key -> DataResult.success(key.m_135782_()))
                .orElseGet(() -> DataResult.error(() -> "Holder without a registry key: " + holder)));
    }

    /**
     * The JSON file data/&lt;namespace&gt;/&lt;folder&gt;/&lt;path&gt;.json from the classpath, empty when
     * absent or unreadable.
     */
    public static Optional<JsonElement> readDataJson(String folder, ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/" + folder + "/" + id.m_135815_() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = RegistryCodecs.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return Optional.of(JsonParser.parseReader(reader));
            }
        } catch (IOException | RuntimeException e) {
            return Optional.empty();
        }
    }
}
