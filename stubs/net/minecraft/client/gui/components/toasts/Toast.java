// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.components.toasts.Toast.
package net.minecraft.client.gui.components.toasts;

public class Toast {
}
