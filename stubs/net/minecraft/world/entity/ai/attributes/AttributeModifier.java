// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.ai.attributes.AttributeModifier (id, name, amount, operation).
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class AttributeModifier {
    public enum Operation {
        ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL;

        /**
         * An out-of-range id throws ArrayIndexOutOfBoundsException here, not the real
         * IllegalArgumentException.
         */
        public static Operation m_22236_(int id) { return values()[id]; }
    }

    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID m_22209_() { return id; }

    public String m_22214_() { return name; }

    public Operation m_22217_() { return operation; }

    public double m_22218_() { return amount; }

    public CompoundTag m_22219_() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", name);
        tag.m_128347_("Amount", amount);
        tag.m_128405_("Operation", operation.ordinal());
        tag.m_128362_("UUID", id);
        return tag;
    }

    /**
     * The real load catches failures, logs them and returns null; here a bad operation throws
     * instead.
     */
    public static AttributeModifier m_22212_(CompoundTag tag) {
        return new AttributeModifier(tag.m_128342_("UUID"), tag.m_128461_("Name"), tag.m_128459_("Amount"),
                Operation.m_22236_(tag.m_128451_("Operation")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AttributeModifier m && m.id.equals(id);
    }

    @Override
    public int hashCode() { return id.hashCode(); }

    @Override
    public String toString() {
        return "AttributeModifier{" + amount + ", " + operation + ", " + name + ", " + id + "}";
    }
}
