// Stand-in for Forge: net.minecraftforge.event.entity.living.LivingDropsEvent.
package net.minecraftforge.event.entity.living;

public class LivingDropsEvent {
}
