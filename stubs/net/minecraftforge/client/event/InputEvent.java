// Stand-in for Forge: net.minecraftforge.client.event.InputEvent.
package net.minecraftforge.client.event;

public class InputEvent {
}
