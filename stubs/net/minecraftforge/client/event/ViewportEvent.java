// Stand-in for Forge: net.minecraftforge.client.event.ViewportEvent.
package net.minecraftforge.client.event;

public class ViewportEvent {
}
