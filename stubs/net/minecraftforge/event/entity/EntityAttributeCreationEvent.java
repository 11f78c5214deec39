// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.event.entity.EntityAttributeCreationEvent (mod-bus event; put records a type's default attributes).
package net.minecraftforge.event.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> map = new HashMap<>();

    public EntityAttributeCreationEvent() {}

    /** Sets the default attributes of a type (also recorded in DefaultAttributes at once). */
    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        if (DefaultAttributes.m_22301_(entity)) throw new IllegalStateException("Duplicate DefaultAttributes entry: " + entity);
        this.map.put(entity, map);
        DefaultAttributes.put(entity, map);
    }
}
