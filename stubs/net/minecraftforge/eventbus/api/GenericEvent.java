// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.eventbus.api.GenericEvent (an event with a generic type; listeners declared as X<Type> get only matching ones).
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Type;

public class GenericEvent<T> extends Event {
    private final Class<T> type;

    protected GenericEvent(Class<T> type) {
        this.type = type;
    }

    public Type getGenericType() {
        return type;
    }
}
