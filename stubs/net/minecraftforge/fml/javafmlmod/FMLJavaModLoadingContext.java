// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext (gives the mod its own event bus).
package net.minecraftforge.fml.javafmlmod;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public final class FMLJavaModLoadingContext {
    private static final Map<String, FMLJavaModLoadingContext> CONTEXTS = new ConcurrentHashMap<>();

    private final String modId;
    private final IEventBus modEventBus;

    private FMLJavaModLoadingContext(String modId) {
        this.modId = modId;
        this.modEventBus = new EventBus("mod:" + modId);
    }

    /** The context of the mod being loaded (see ModLoadingContext.setActiveModId). */
    public static FMLJavaModLoadingContext get() {
        return forMod(ModLoadingContext.get().getActiveNamespace());
    }

    /** The context of a given mod (created on first ask). */
    public static FMLJavaModLoadingContext forMod(String modId) {
        return CONTEXTS.computeIfAbsent(modId, FMLJavaModLoadingContext::new);
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
