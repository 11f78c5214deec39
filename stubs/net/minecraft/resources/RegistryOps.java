// Stand-in for Minecraft 1.20.1: net.minecraft.resources.RegistryOps (codec pieces that take registry entries from the running registries).
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraftforge.registries.RegistryManager;

public final class RegistryOps {
    private RegistryOps() {
    }

    /**
     * retrieveElement(key): a codec field that reads nothing and gives the registry entry of the
     * key (bound once the entry is registered).
     */
    public static <E, O> RecordCodecBuilder<O, Holder.Reference<E>> m_254866_(ResourceKey<E> key) {
        ResourceKey<Registry<E>> registryKey = ResourceKey.m_135788_(key.m_211136_());
        return MapCodec.<Holder.Reference<E>>fromOps(ops -> DataResult.success(RegistryManager.get(registryKey).referenceFor(key.m_135782_())))
                .forGetter(o -> null);
    }
}
