// Stand-in for Forge: net.minecraftforge.event.entity.living.MobSpawnEvent.
package net.minecraftforge.event.entity.living;

public class MobSpawnEvent {
}
