// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.eventbus.api.IEventBus (register listeners, post events).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /**
     * An instance registers its non-static {@code @SubscribeEvent} methods; a Class registers its
     * static ones.
     */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /**
     * Hands the event to every matching listener, by priority (HIGHEST first, then in registration
     * order). Once canceled, only listeners with receiveCanceled still run.
     *
     * @return true when the event ended canceled
     */
    boolean post(Event event);
}
