// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.armortrim.TrimPatterns (the vanilla trim patterns, registered under minecraft ids; Items loads this class).
package net.minecraft.world.item.armortrim;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.RegistryManager;

public class TrimPatterns {
    static {
        for (String name : new String[]{"sentry", "dune", "coast", "wild", "ward", "eye", "vex", "tide", "snout", "rib", "spire", "wayfinder", "shaper", "silence", "raiser", "host"}) {
            ResourceLocation id = new ResourceLocation("minecraft", name);
            RegistryManager.get(Registries.f_266063_).register(id, new TrimPattern(id, Items.f_41852_, Component.m_237115_("trim_pattern.minecraft." + name)));
        }
    }

    /** Loads the class (registers the patterns). */
    public static void bootstrap() {
    }
}
