// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.eventbus.api.Event (base of all events: cancellation).
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;
    private EventPriority phase;

    public Event() {
    }

    /** True when the class (or a superclass) carries {@link Cancelable}. */
    public boolean isCancelable() {
        return getClass().isAnnotationPresent(Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** @throws UnsupportedOperationException when the event is not cancelable */
    public void setCanceled(boolean cancel) {
        if (!isCancelable())
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getCanonicalName());
        this.canceled = cancel;
    }

    public void setPhase(EventPriority value) {
        this.phase = value;
    }

    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }
}
