// Stand-in for Forge: net.minecraftforge.client.event.RenderLevelStageEvent.
package net.minecraftforge.client.event;

public class RenderLevelStageEvent {
}
