// Stand-in for Forge: net.minecraftforge.event.entity.living.LivingAttackEvent.
package net.minecraftforge.event.entity.living;

public class LivingAttackEvent {
}
