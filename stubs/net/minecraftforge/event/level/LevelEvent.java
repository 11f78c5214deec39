// Stand-in for Forge: net.minecraftforge.event.level.LevelEvent.
package net.minecraftforge.event.level;

public class LevelEvent {
}
