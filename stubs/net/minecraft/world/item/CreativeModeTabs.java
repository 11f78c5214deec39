// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.CreativeModeTabs (keys of the vanilla tabs; the tabs are registered under minecraft ids).
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryManager;

public class CreativeModeTabs {
    /** BUILDING_BLOCKS */
    public static final ResourceKey<CreativeModeTab> f_256788_ = register("building_blocks", Items.f_41905_);

    private static ResourceKey<CreativeModeTab> register(String id, Item icon) {
        ResourceLocation location = new ResourceLocation("minecraft", id);
        CreativeModeTab tab = CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup." + id)).m_257737_(() -> new ItemStack(icon)).m_257652_();
        RegistryManager.get(Registries.f_279569_).register(location, tab);
        return ResourceKey.m_135785_(Registries.f_279569_, location);
    }

    /** Loads the class (registers the vanilla tabs). */
    public static void bootstrap() {
    }
}
