// Stand-in for Forge: net.minecraftforge.client.event.RegisterShadersEvent.
package net.minecraftforge.client.event;

public class RegisterShadersEvent {
}
