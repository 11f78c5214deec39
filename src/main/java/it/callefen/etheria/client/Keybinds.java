/*
 * Registers a client key mapping, O by default, on the mod bus, and a nested Forge-bus listener
 * reacts when that key is pressed. The press opens a skill screen whose return screen is a
 * MiconScreen, building the MageMicon and skill data first.
 */
package it.callefen.etheria.client;

import it.callefen.esotera.client.gui.SkillScreen;
import it.callefen.esotera.leveling.SkillStorage;
import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.magemicon.MageMiconStorage;

import java.util.HashMap;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "etheria", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class Keybinds
{
    private static final KeyMapping SKILLS_OPEN_KEY = new KeyMapping("etheria.key.open_skills", GLFW.GLFW_KEY_O, "Etheria");

    @SubscribeEvent
    public static void registerKeybinds(RegisterKeyMappingsEvent event)
    {
        event.register(SKILLS_OPEN_KEY);
    }

    @Mod.EventBusSubscriber(modid = "etheria", value = Dist.CLIENT)
    private static class KeyEvents
    {
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void keyPressed(InputEvent.Key event)
        {
            // Only the initial press counts, so repeats and releases are ignored, as are presses
            // with no local player or while a screen is already open.
            if (event.getAction() != GLFW.GLFW_PRESS) return;

            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) return;

            if (event.getKey() == Keybinds.SKILLS_OPEN_KEY.getKey().m_84873_())
            {
                // Constellation data is rebuilt lazily when it is missing or empty; both screens
                // get their own HashMap copies, so later changes to the stores' maps do not reach
                // them.
                if (MageMiconStorage.DATA == null || MageMiconStorage.DATA.getConstellations().isEmpty()) {
                    MageMiconStorage.build();
                }

                final MiconScreen micon = new MiconScreen(new HashMap<>(MageMiconStorage.DATA.getConstellations()));

                // These are static assignments, so they apply to MiconScreen as a class and not
                // just to this instance.
                MiconScreen.constellation = "elements";
                MiconScreen.type = "player";

                SkillStorage.build();
                final SkillScreen screen = new SkillScreen(new HashMap<>(SkillStorage.CATEGORYS));

                screen.returnScreen = micon;
                minecraft.m_91152_(screen);
            }
        }
    }
}
