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

    public static synchronized SimpleChannel getChannel(ResourceLocation name) {
        return CHANNELS.get(name);
    }

    public static class ChannelBuilder {
        private final ResourceLocation name;
        private Supplier<String> version = () -> "1";

        private ChannelBuilder(ResourceLocation name) {
            this.name = name;
        }

        public static ChannelBuilder named(ResourceLocation name) {
            return new ChannelBuilder(name);
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> v) {
            this.version = v;
            return this;
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> p) {
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> p) {
            return this;
        }

        public SimpleChannel simpleChannel() {
            return newSimpleChannel(name, version, s -> true, s -> true);
        }
    }
}
