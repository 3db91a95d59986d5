// Stand-in for Fabric API's Event<T>: keeps the registered listeners; whoever owns the event fires them
// through listeners().
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class Event<T> {

    private static final Set<Event<?>> ALL = Collections.newSetFromMap(new WeakHashMap<>());

    private final List<T> listeners = new ArrayList<>();

    public static <T> Event<T> create() {
        Event<T> event = new Event<>() { };
        synchronized (ALL) { ALL.add(event); }
        return event;
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    /** A copy, so a listener may register others while the event fires. */
    public List<T> listeners() {
        return new ArrayList<>(listeners);
    }

    /** Host: a new start in the same JVM drops the listeners of the previous one. */
    public static void hostResetAll() {
        synchronized (ALL) { ALL.forEach(e -> e.listeners.clear()); }
    }
}
