// Stand-in for Forge: net.minecraftforge.event.entity.living.LivingDamageEvent.
package net.minecraftforge.event.entity.living;

public class LivingDamageEvent {
}
