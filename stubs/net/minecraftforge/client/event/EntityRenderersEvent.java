// Stand-in for Forge: net.minecraftforge.client.event.EntityRenderersEvent.
package net.minecraftforge.client.event;

public class EntityRenderersEvent {
}
