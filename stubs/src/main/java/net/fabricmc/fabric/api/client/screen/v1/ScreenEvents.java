// Stand-in for Fabric API's ScreenEvents: AFTER_INIT fires after a screen's init by the client; remove(screen)
// is that screen's own event, fired when the client leaves it.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ScreenEvents {

    public static final Event<AfterInit> AFTER_INIT = Event.create();

    private static final Map<class_437, Event<Remove>> REMOVE = new WeakHashMap<>();

    private ScreenEvents() { }

    public static Event<Remove> remove(class_437 screen) {
        synchronized (REMOVE) {
            return REMOVE.computeIfAbsent(screen, s -> Event.create());
        }
    }

    /** Host: the client left {@code screen}. */
    public static void hostRemoved(class_437 screen) {
        Event<Remove> event;
        synchronized (REMOVE) {
            event = REMOVE.get(screen);
        }
        if (event == null) return;
        for (Remove listener : event.listeners()) listener.onRemove(screen);
    }

    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    public interface Remove {
        void onRemove(class_437 screen);
    }
}
