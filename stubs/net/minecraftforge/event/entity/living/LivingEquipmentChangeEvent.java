// Stand-in for Forge: net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent.
package net.minecraftforge.event.entity.living;

public class LivingEquipmentChangeEvent {
}
