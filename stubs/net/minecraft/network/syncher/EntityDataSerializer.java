// Stand-in for Minecraft 1.20.1: net.minecraft.network.syncher.EntityDataSerializer (the kind of a synched value; values are kept, not sent).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }

    static <T> EntityDataSerializer<T> simple(String name) {
        return new EntityDataSerializer<>() {
            @Override
            public String toString() { return name; }
        };
    }
}
