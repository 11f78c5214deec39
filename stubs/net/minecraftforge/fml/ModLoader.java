// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.fml.ModLoader (the mod-loading part of the host: construct mods, then fire the loading events in Forge's order).
package net.minecraftforge.fml;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLDedicatedServerSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.ModScanner;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;

/**
 * {@link #loadMods()} runs once per JVM, on the side in {@link FMLEnvironment#dist}:
 * <ol>
 * <li>initialises the vanilla holders (Blocks, Items, ...) so their entries are registered;</li>
 * <li>finds the {@code @Mod} classes on the classpath; for each mod: makes it active, builds its
 *     mod bus, calls its constructor, then registers its {@code @Mod.EventBusSubscriber} classes;</li>
 * <li>RegisterCapabilitiesEvent on each mod bus;</li>
 * <li>one RegisterEvent per registry (blocks, items, then by name), each posted to every mod bus;</li>
 * <li>EntityAttributeCreationEvent on each mod bus;</li>
 * <li>loads the CLIENT (client dist only) and COMMON configs from config/;</li>
 * <li>FMLCommonSetupEvent; then FMLClientSetupEvent and the client registration events
 *     (client dist) or FMLDedicatedServerSetupEvent; then FMLLoadCompleteEvent.</li>
 * </ol>
 * Server start, level load and login belong to the server host (MinecraftServer).
 */
public final class ModLoader {
    private static final String MOD_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    /** Client registration events, posted on the client dist after FMLClientSetupEvent (public no-arg ctors). */
    private static final String[] CLIENT_EVENTS = {
            "net.minecraftforge.client.event.RegisterKeyMappingsEvent",
            "net.minecraftforge.client.event.EntityRenderersEvent$RegisterLayerDefinitions",
            "net.minecraftforge.client.event.EntityRenderersEvent$RegisterRenderers",
            "net.minecraftforge.client.event.RegisterParticleProvidersEvent",
            "net.minecraftforge.client.event.RegisterGuiOverlaysEvent",
            "net.minecraftforge.client.event.RegisterShadersEvent",
            "net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent",
            "net.minecraftforge.client.event.ModelEvent$RegisterAdditional",
    };
    /** Replacement libraries standing for other mods: their subscriber is put on the bus by their own static register(). */
    private static final String[][] LIBRARY_MODS = {
            {"esotera", "it.callefen.esotera.registry.CapabilityRegistry"},
    };

    /** Vanilla holder classes initialised first, so their entries are registered under minecraft:* (as the game's Bootstrap does). */
    private static final String[] VANILLA = {
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.level.material.Fluids",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.item.enchantment.Enchantments",
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.level.block.entity.BlockEntityType",
    };

    private static final Map<String, Object> MODS = new LinkedHashMap<>();
    private static boolean loaded;

    private ModLoader() {
    }

    public static synchronized boolean isLoaded() {
        return loaded;
    }

    /** The constructed mod objects by mod id. */
    public static synchronized Map<String, Object> getMods() {
        return new LinkedHashMap<>(MODS);
    }

    /** Loads every mod once; later calls do nothing. */
    public static synchronized void loadMods() {
        if (loaded) return;
        loaded = true;
        Dist dist = FMLEnvironment.dist;
        ClassLoader cl = ModScanner.loader();
        for (String name : VANILLA) {
            try {
                Class.forName(name, true, cl);
            } catch (ClassNotFoundException ignored) {
                // not part of the stand-in
            }
        }

        Map<String, Class<?>> modClasses = new LinkedHashMap<>();
        for (String name : ModScanner.classesMentioning(MOD_DESCRIPTOR)) {
            Class<?> c = load(name, cl);
            Mod mod = c == null ? null : c.getAnnotation(Mod.class);
            if (mod != null) modClasses.put(mod.value(), c);
        }
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : ModScanner.classesMentioning(SUBSCRIBER_DESCRIPTOR)) {
            Class<?> c = load(name, cl);
            if (c != null && c.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscribers.add(c);
        }

        Map<String, IEventBus> buses = new LinkedHashMap<>();
        for (Map.Entry<String, Class<?>> e : modClasses.entrySet()) {
            String modId = e.getKey();
            ModLoadingContext.get().setActiveModId(modId);
            IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
            buses.put(modId, bus);
            MODS.put(modId, construct(e.getValue()));
            for (Class<?> s : subscribers) {
                Mod.EventBusSubscriber ann = s.getAnnotation(Mod.EventBusSubscriber.class);
                boolean mine = ann.modid().isEmpty() ? s.getPackageName().startsWith(e.getValue().getPackageName()) : ann.modid().equals(modId);
                if (mine) AutomaticEventSubscriber.inject(s, modId, bus, dist);
            }
        }
        ModLoadingContext.get().setActiveModId(null);
        for (String[] lib : LIBRARY_MODS) {
            Class<?> c = load(lib[1], cl);
            if (c == null) continue;
            ModList.get().addMod(lib[0]);
            try {
                Method m = c.getMethod("register");
                m.invoke(null);
            } catch (InvocationTargetException ex) {
                throw rethrow(ex.getCause());
            } catch (ReflectiveOperationException ignored) {
                // no register(): nothing to do
            }
        }

        postAll(buses, new RegisterCapabilitiesEvent());
        List<ForgeRegistry<?>> regs = RegistryManager.all();
        regs.sort(java.util.Comparator.comparingInt((ForgeRegistry<?> r) -> order(r.getRegistryKey()))
                .thenComparing(r -> r.getRegistryName().toString()));
        for (ForgeRegistry<?> r : regs) postAll(buses, new RegisterEvent(r.getRegistryKey()));
        Event attributes = newEvent("net.minecraftforge.event.entity.EntityAttributeCreationEvent", cl);
        if (attributes != null) postAll(buses, attributes);

        if (dist == Dist.CLIENT) loadConfigs(ModConfig.Type.CLIENT);
        loadConfigs(ModConfig.Type.COMMON);

        postAll(buses, new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) {
            postAll(buses, new FMLClientSetupEvent());
            for (String name : CLIENT_EVENTS) {
                Event ev = newEvent(name, cl);
                if (ev != null) postAll(buses, ev);
            }
        } else {
            postAll(buses, new FMLDedicatedServerSetupEvent());
        }
        postAll(buses, new FMLLoadCompleteEvent());
    }

    /** Loads (or re-reads) every registered config of the type from config/ (the server host does SERVER). */
    public static void loadConfigs(ModConfig.Type type) {
        for (ModConfig c : ModLoadingContext.get().getConfigs()) if (c.getType() == type) c.load();
    }

    private static int order(ResourceKey<? extends Registry<?>> key) {
        String n = key.m_135782_().toString();
        return n.equals("minecraft:block") ? 0 : n.equals("minecraft:item") ? 1 : 2;
    }

    /** Posts the event on each mod's bus with that mod active (as Forge dispatches per mod). */
    private static void postAll(Map<String, IEventBus> buses, Event event) {
        for (Map.Entry<String, IEventBus> e : buses.entrySet()) {
            ModLoadingContext.get().setActiveModId(e.getKey());
            try {
                e.getValue().post(event);
            } finally {
                ModLoadingContext.get().setActiveModId(null);
            }
        }
    }

    private static Event newEvent(String name, ClassLoader cl) {
        Class<?> c = load(name, cl);
        if (c == null) return null;
        try {
            return (Event) c.getConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    private static Object construct(Class<?> modClass) {
        try {
            Constructor<?> ctor = modClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod class " + modClass.getName(), e);
        }
    }

    private static Class<?> load(String name, ClassLoader cl) {
        try {
            return Class.forName(name, false, cl);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException r) return r;
        if (t instanceof Error er) throw er;
        return new IllegalStateException(t);
    }
}
