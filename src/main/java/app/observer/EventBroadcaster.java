package app.observer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static fan-out of events to listeners; the copy-on-write list lets dispatch iterate while
 * listeners change.
 */
public class EventBroadcaster {
    private static final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    /**
     * Listeners run on the caller's thread in list order.
     */
    public static void dispatch(String event, String parameter) {
        for (Listener l : listeners) {
            l.onEvent(event, parameter);
        }
    }

    public interface Listener {
        void onEvent(String event, String parameter);
    }
}
