// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.eventbus.EventBus (the IEventBus implementation: reflection, no ASM).
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Nothing in this stub ever sets shutdown, so post always runs. Forge's bus sets it through
     * shutdown() and clears it through start().
     */
    private boolean shutdown;

    public EventBus(String name) {
        this.name = name;
    }

    /** One listener: event class (null = not known yet, see {@link #addListener(Consumer)}), optional generic filter. */
    private static final class Listener {
        final Object owner;
        final Class<?> eventType;
        final Type genericFilter;
        final EventPriority priority;
        final boolean receiveCanceled;
        final Consumer<Event> action;
        final Set<Class<?>> rejected = ConcurrentHashMap.newKeySet();
        final Set<Class<?>> accepted = ConcurrentHashMap.newKeySet();

        Listener(Object owner, Class<?> eventType, Type genericFilter, EventPriority priority, boolean receiveCanceled, Consumer<Event> action) {
            this.owner = owner;
            this.eventType = eventType;
            this.genericFilter = genericFilter;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.action = action;
        }
    }

    @Override
    public void register(Object target) {
        // Registering the same target twice adds its methods again, so they then run twice per
        // post. Forge's bus ignores a target it already holds.
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        Set<String> seen = new java.util.HashSet<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = isClass ? null : c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.isAnnotationPresent(SubscribeEvent.class)) continue;
                if (Modifier.isStatic(m.getModifiers()) != isClass) continue;
                if (!seen.add(m.getName() + java.util.Arrays.toString(m.getParameterTypes()))) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation, but requires "
                            + m.getParameterCount() + " arguments.  Event handler methods must require a single argument of an Event subtype.");
                SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
                m.setAccessible(true);
                Object instance = isClass ? null : target;
                Type filter = null;
                Type p = m.getGenericParameterTypes()[0];
                if (p instanceof ParameterizedType pt && GenericEvent.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    Type arg = pt.getActualTypeArguments()[0];
                    if (!(arg instanceof WildcardType) && !(arg instanceof TypeVariable<?>)) filter = arg;
                }
                listeners.add(new Listener(target, m.getParameterTypes()[0], filter, ann.priority(), ann.receiveCanceled(), e -> {
                    try {
                        m.invoke(instance, e);
                    } catch (InvocationTargetException ex) {
                        sneakyThrow(ex.getCause());
                    } catch (IllegalAccessException ex) {
                        throw new IllegalStateException(ex);
                    }
                }));
            }
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        // Forge works out a lambda's event type when the listener is added. Here declaredEventType
        // gives null for lambdas, and post then matches them by trial in invokeUntyped.
        add(consumer, declaredEventType(consumer), null, priority, receiveCancelled);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(consumer, eventType, null, priority, receiveCancelled);
    }

    @SuppressWarnings("unchecked")
    private void add(Consumer<?> consumer, Class<?> type, Type filter, EventPriority priority, boolean receiveCanceled) {
        listeners.add(new Listener(consumer, type, filter, priority, receiveCanceled, (Consumer<Event>) consumer));
    }

    /**
     * The event class named by a consumer's type argument, when the consumer is an ordinary class
     * (anonymous or named); null for lambdas and method references, whose type argument is erased.
     */
    private static Class<?> declaredEventType(Consumer<?> consumer) {
        for (Class<?> c = consumer.getClass(); c != null && !c.isHidden() && !c.isSynthetic(); c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType pt && pt.getRawType() == Consumer.class) {
                    Type a = pt.getActualTypeArguments()[0];
                    if (a instanceof Class<?> k) return k;
                    if (a instanceof ParameterizedType p2 && p2.getRawType() instanceof Class<?> k) return k;
                }
            }
        }
        return null;
    }

    @Override
    public boolean post(Event event) {
        if (shutdown) return false;
        List<Listener> matching = new ArrayList<>();
        for (Listener l : listeners) {
            if (l.eventType != null && !l.eventType.isInstance(event)) continue;
            if (l.genericFilter != null) {
                if (!(event instanceof GenericEvent<?> g) || !l.genericFilter.equals(g.getGenericType())) continue;
            }
            matching.add(l);
        }
        matching.sort(Comparator.comparingInt(l -> l.priority.ordinal()));
        // A listener's exception propagates straight out of post here. Forge's bus first passes it
        // to its exception handler and then rethrows it.
        for (Listener l : matching) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            event.setPhase(l.priority);
            if (l.eventType != null) l.action.accept(event);
            else invokeUntyped(l, event);
        }
        event.setPhase(null);
        return event.isCanceled();
    }

    /*
     * addListener(Consumer<T>) with a lambda or method reference: Java erases T, so the event type
     * is learned by trying. The lambda's generated accept(Object) casts its argument to T before any
     * of the listener's own code runs; a ClassCastException whose first visible frame is this method
     * (lambda frames are hidden) or the lambda class itself therefore means "not this event": the
     * event class is remembered as rejected and the listener is skipped for it from then on. A
     * ClassCastException raised deeper, inside the listener's body, is rethrown as usual.
     */
    private static void invokeUntyped(Listener l, Event event) {
        Class<?> ec = event.getClass();
        if (l.rejected.contains(ec)) return;
        if (l.accepted.contains(ec)) {
            l.action.accept(event);
            return;
        }
        try {
            l.action.accept(event);
            l.accepted.add(ec);
        } catch (ClassCastException ex) {
            StackTraceElement[] st = ex.getStackTrace();
            boolean atEntry = st.length > 0 && (st[0].getClassName().equals(l.action.getClass().getName())
                    || st[0].getClassName().equals(EventBus.class.getName()) && st[0].getMethodName().equals("invokeUntyped"));
            if (!atEntry) throw ex;
            l.rejected.add(ec);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
