// Stand-in for Forge: net.minecraftforge.event.TickEvent.
package net.minecraftforge.event;

public class TickEvent {
}
