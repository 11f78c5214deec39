// Stand-in for Forge: net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.
package net.minecraftforge.client.gui.overlay;

public class VanillaGuiOverlay {
}
