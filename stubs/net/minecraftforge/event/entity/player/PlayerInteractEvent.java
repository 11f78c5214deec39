// Stand-in for Forge: net.minecraftforge.event.entity.player.PlayerInteractEvent.
package net.minecraftforge.event.entity.player;

public class PlayerInteractEvent {
}
