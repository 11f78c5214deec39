// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.armortrim.TrimMaterials (the vanilla trim materials, registered under minecraft ids; Items loads this class).
package net.minecraft.world.item.armortrim;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.RegistryManager;

/**
 * Registers six of Minecraft's ten trim materials, leaving out quartz, netherite, redstone and
 * emerald, and gives the descriptions no colour style.
 */
public class TrimMaterials {
    static {
        register("iron", Items.f_42415_, 0.2F);
        register("gold", Items.f_42417_, 0.6F);
        register("diamond", Items.f_42415_, 0.8F);
        register("lapis", Items.f_42534_, 0.9F);
        register("amethyst", Items.f_151049_, 1.0F);
        register("copper", Items.f_150995_, 0.5F);
    }

    private static void register(String name, Item ingredient, float index) {
        RegistryManager.get(Registries.f_266076_).register(new ResourceLocation("minecraft", name),
                new TrimMaterial(name, ingredient, index, Component.m_237115_("trim_material.minecraft." + name)));
    }

    /** Loads the class (registers the materials). */
    public static void bootstrap() {
    }
}
