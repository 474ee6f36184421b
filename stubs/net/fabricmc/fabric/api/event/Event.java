// Stand-in for Fabric API: a plain replacement so the mod can compile and run here; not the real library.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Keeps the listeners of one event. The invoker is built once from the live listener list, so
 * listeners registered later are still called.
 */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    public static <T> Event<T> create(Function<List<T>, T> invokerFactory) {
        return new Event<>(invokerFactory);
    }

    public void register(T listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    /** The registered listeners in registration order (read-only). */
    public List<T> listeners() {
        return List.copyOf(listeners);
    }

    /** Drops every listener; the host uses this between runs. */
    public void clearListeners() {
        listeners.clear();
    }
}
