// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.ai.attributes.AttributeMap (an entity's attribute instances, made from its supplier).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
        for (Map.Entry<Attribute, Double> e : supplier.values().entrySet()) {
            AttributeInstance inst = new AttributeInstance(e.getKey(), i -> {});
            inst.m_22100_(e.getValue());
            attributes.put(e.getKey(), inst);
        }
    }

    /**
     * The instance of an attribute. Unlike the host (which answers null for an attribute the
     * type lacks), a missing attribute is added with its default value so callers always get one.
     */
    @Nullable
    public AttributeInstance m_22146_(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, i -> {}));
    }

    public double m_22181_(Attribute attribute) { return m_22146_(attribute).m_22135_(); }

    public double m_22185_(Attribute attribute) { return m_22146_(attribute).m_22115_(); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (AttributeInstance inst : attributes.values()) {
            ResourceLocation key = ForgeRegistries.ATTRIBUTES.getKey(inst.m_22099_());
            if (key != null) tag.m_128365_(key.toString(), inst.save());
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        for (String key : tag.m_128431_()) {
            Attribute a = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(key));
            if (a != null) m_22146_(a).load(tag.m_128469_(key));
        }
    }
}
