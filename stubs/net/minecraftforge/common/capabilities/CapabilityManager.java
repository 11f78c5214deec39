// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.common.capabilities.CapabilityManager (one Capability handle per type name).
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CapabilityManager {
    private static final Map<String, Capability<?>> CAPS = new ConcurrentHashMap<>();

    private CapabilityManager() {
    }

    /** The handle for the token's type (the same object for every call with that type). */
    public static <T> Capability<T> get(CapabilityToken<T> token) {
        return get(token.getType());
    }

    @SuppressWarnings("unchecked")
    static <T> Capability<T> get(String name) {
        return (Capability<T>) CAPS.computeIfAbsent(name, Capability::new);
    }

    /** Marks the type registered (what RegisterCapabilitiesEvent.register does). */
    public static void register(Class<?> type) {
        get(type.getName()).markRegistered();
    }
}
