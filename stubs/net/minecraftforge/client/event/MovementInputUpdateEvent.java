// Stand-in for Forge: net.minecraftforge.client.event.MovementInputUpdateEvent.
package net.minecraftforge.client.event;

public class MovementInputUpdateEvent {
}
