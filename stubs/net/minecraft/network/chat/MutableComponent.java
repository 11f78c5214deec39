// Stand-in for Minecraft 1.20.1: net.minecraft.network.chat.MutableComponent.
package net.minecraft.network.chat;

public class MutableComponent {
}
