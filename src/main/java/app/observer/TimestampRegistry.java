/*
 * Process-wide map from arbitrary keys to long timestamps, with every access serialized on the
 * class lock.
 */
package app.observer;

import java.util.HashMap;

public class TimestampRegistry {
    private static final HashMap<Object, Long> timestamps = new HashMap<Object, Long>();

    public static synchronized long getTimestamp(Object key) {
        Long result = timestamps.get(key);
        // -1 marks a missing key, so a stored -1 reads the same as absent.
        return result != null ? result : -1;
    }

    public static synchronized void setTimestamp(Object key, long value) {
        timestamps.put(key, value);
    }

    static synchronized public void clearTimestamp(Object key) {
        timestamps.remove(key);
    }
}
