/*
 * Passes each LogTarget call straight to android.util.Log at the matching level, with the
 * throwable passed through for warnings and errors and no formatting or filtering added.
 */
package unnamed;

import android.util.Log;

public class LogAdapter implements LogTarget {

    public LogAdapter() {
    }

    @Override
    public void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
