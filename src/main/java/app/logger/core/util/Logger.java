package app.logger.core.util;

import android.util.Log;

/**
 * Plain logger for the message sender: both levels go to the debug log.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.d(tag, message);
    }
}
