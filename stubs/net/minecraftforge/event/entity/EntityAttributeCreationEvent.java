// Stand-in for Forge: net.minecraftforge.event.entity.EntityAttributeCreationEvent.
package net.minecraftforge.event.entity;

public class EntityAttributeCreationEvent {
}
