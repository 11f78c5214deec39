// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber (registers @Mod.EventBusSubscriber classes on their bus).
package net.minecraftforge.fml.javafmlmod;

import java.util.Arrays;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;

public final class AutomaticEventSubscriber {
    private AutomaticEventSubscriber() {
    }

    /**
     * Registers the class's static listeners on the FORGE bus or on the mod's bus, when its
     * dist list holds the running dist and its modid is the mod's (or empty).
     *
     * @return true when the class was registered
     */
    public static boolean inject(Class<?> cls, String modId, IEventBus modBus, Dist dist) {
        Mod.EventBusSubscriber ann = cls.getAnnotation(Mod.EventBusSubscriber.class);
        if (ann == null) return false;
        if (!ann.modid().isEmpty() && !ann.modid().equals(modId)) return false;
        if (!Arrays.asList(ann.value()).contains(dist)) return false;
        (ann.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(cls);
        return true;
    }
}
