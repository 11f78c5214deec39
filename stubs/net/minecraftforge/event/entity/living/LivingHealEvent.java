// Stand-in for Forge: net.minecraftforge.event.entity.living.LivingHealEvent.
package net.minecraftforge.event.entity.living;

public class LivingHealEvent {
}
