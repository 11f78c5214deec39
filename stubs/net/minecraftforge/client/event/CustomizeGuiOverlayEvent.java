// Stand-in for Forge: net.minecraftforge.client.event.CustomizeGuiOverlayEvent.
package net.minecraftforge.client.event;

public class CustomizeGuiOverlayEvent {
}
