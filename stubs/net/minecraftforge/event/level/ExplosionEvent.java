// Stand-in for Forge: net.minecraftforge.event.level.ExplosionEvent.
package net.minecraftforge.event.level;

public class ExplosionEvent {
}
