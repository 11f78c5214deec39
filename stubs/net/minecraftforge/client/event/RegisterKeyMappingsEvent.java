// Stand-in for Forge: net.minecraftforge.client.event.RegisterKeyMappingsEvent.
package net.minecraftforge.client.event;

public class RegisterKeyMappingsEvent {
}
