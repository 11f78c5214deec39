// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.common.capabilities.CapabilityToken (names a capability type by its type argument).
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Subclass anonymously: {@code new CapabilityToken<MyType>(){}}. */
public abstract class CapabilityToken<T> {
    protected final String getType() {
        Type t = getClass().getGenericSuperclass();
        if (t instanceof ParameterizedType pt) {
            Type a = pt.getActualTypeArguments()[0];
            if (a instanceof Class<?> c) return c.getName();
            if (a instanceof ParameterizedType p2 && p2.getRawType() instanceof Class<?> c) return c.getName();
            return a.getTypeName();
        }
        throw new IllegalStateException("CapabilityToken must be created with a type argument");
    }

    @Override
    public String toString() {
        return "CapabilityToken[" + getType() + "]";
    }
}
