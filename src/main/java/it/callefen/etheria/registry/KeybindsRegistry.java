/*
 * Declares a client-only key mapping with the key etheria.spells_hud, bound to R by default in the
 * Etheria category. It is handed to Forge when the mod bus fires RegisterKeyMappingsEvent.
 */
package it.callefen.etheria.registry;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "etheria", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class KeybindsRegistry {
    public static final KeyMapping SPELLS = new KeyMapping("etheria.spells_hud", GLFW.GLFW_KEY_R, "Etheria");

    @SubscribeEvent
    public static void onKeybindingRegistry(RegisterKeyMappingsEvent event) {
        event.register(SPELLS);
    }
}
