/*
 * Process-wide publish/subscribe: dispatch calls each registered listener synchronously on the
 * caller's thread, in registration order.
 */
package app.observer;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventBroadcaster {
    /**
     * Copy-on-write lets listeners add or remove themselves during dispatch, while the running
     * loop keeps its snapshot.
     */
    private static final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public static void addListener(Listener l) {
        listeners.add(l);
    }

    public static void removeListener(Listener l) {
        listeners.remove(l);
    }

    public static void dispatch(String event, String parameter) {
        for (Listener l : listeners) {
            l.onEvent(event, parameter);
        }
    }

    public interface Listener {
        void onEvent(String event, String parameter);
    }
}
