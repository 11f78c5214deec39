// Stand-in for Forge: net.minecraftforge.client.event.sound.PlaySoundEvent.
package net.minecraftforge.client.event.sound;

public class PlaySoundEvent {
}
