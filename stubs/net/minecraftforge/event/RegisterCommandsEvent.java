// Stand-in for Forge: net.minecraftforge.event.RegisterCommandsEvent.
package net.minecraftforge.event;

public class RegisterCommandsEvent {
}
