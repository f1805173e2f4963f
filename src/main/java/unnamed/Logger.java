package unnamed;

import android.util.Log;

/**
 * The app's one logger: every class logs through these static methods to android.util.Log.
 * log and debug write at debug level.
 */
public final class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * Logs the prefix followed by the flag, e.g. "request message: true".
     */
    public static void logFlag(String prefix, boolean flag, String tag) {
        Log.d(tag, prefix + flag);
    }
}
