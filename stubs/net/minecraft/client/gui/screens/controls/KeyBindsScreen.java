// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.screens.controls.KeyBindsScreen.
package net.minecraft.client.gui.screens.controls;

public class KeyBindsScreen {
}
