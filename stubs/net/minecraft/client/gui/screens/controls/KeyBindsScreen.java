// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.screens.controls.KeyBindsScreen (the key binding options screen).
package net.minecraft.client.gui.screens.controls;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stores its arguments only; Minecraft's screen lists the key bindings.
 */
public class KeyBindsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(Component.m_237115_("controls.keybinds.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }
}
