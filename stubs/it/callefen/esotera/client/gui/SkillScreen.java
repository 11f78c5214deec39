// Replacement for the esotera skills mod: it.callefen.esotera.client.gui.SkillScreen (a plain screen over the skill trees; draws nothing).
package it.callefen.esotera.client.gui;

import it.callefen.esotera.leveling.data.CategoryInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SkillScreen extends Screen {

    /** Shown again when this screen closes (null closes to the game). */
    public Screen returnScreen;

    private final Map<String, CategoryInfo> categories;

    public SkillScreen(Map<String, CategoryInfo> categories) {
        super(Component.m_237113_("Skills"));
        this.categories = new LinkedHashMap<>(categories);
    }

    /** onClose: goes back to the return screen. */
    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(returnScreen);
    }
}
