// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.network.NetworkRegistry (makes channels; versions are always accepted).
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    /** A channel by name; asking again for the same name gives the same channel. */
    public static synchronized SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                              Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        return CHANNELS.computeIfAbsent(name, n -> new SimpleChannel(n, networkProtocolVersion.get()));
    }
}
