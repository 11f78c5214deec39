// Stand-in for Forge: net.minecraftforge.client.event.ModelEvent.
package net.minecraftforge.client.event;

public class ModelEvent {
}
