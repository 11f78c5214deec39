// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.ai.attributes.DefaultAttributes (attribute suppliers per entity type; filled by EntityAttributeCreationEvent).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        SUPPLIERS.put(EntityType.f_20532_, net.minecraft.world.entity.player.Player.m_36340_().m_22265_());
    }

    @Nullable
    public static AttributeSupplier m_22297_(EntityType<?> type) { return SUPPLIERS.get(type); }

    public static boolean m_22301_(EntityType<?> type) { return SUPPLIERS.containsKey(type); }

    /** Records the supplier of a type (what Forge does with EntityAttributeCreationEvent's map). */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
