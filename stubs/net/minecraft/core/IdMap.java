// Stand-in for Minecraft 1.20.1: net.minecraft.core.IdMap (values with numeric ids).
package net.minecraft.core;

public interface IdMap<T> extends Iterable<T> {
    /** getId: -1 when absent */
    int m_7447_(T value);

    /** byId: null when absent */
    T m_7942_(int id);
}
