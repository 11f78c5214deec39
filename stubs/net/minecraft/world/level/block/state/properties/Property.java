// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.state.properties.Property (a named block state property with its possible values).
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    /** getName */
    public String m_61708_() {
        return name;
    }

    /** getValueClass */
    public Class<T> m_61709_() {
        return clazz;
    }

    /** getPossibleValues */
    public abstract Collection<T> m_6908_();

    /** getName(value): the serialized name of a value */
    public abstract String m_6940_(T value);

    /** getValue(String): parses a serialized value */
    public Optional<T> m_6215_(String value) {
        for (T v : m_6908_()) {
            if (m_6940_(v).equals(value)) return Optional.of(v);
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + m_6908_() + "}";
    }
}
