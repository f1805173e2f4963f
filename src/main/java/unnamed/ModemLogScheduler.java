/*
 * Builds a ModemLogTask from the arguments and posts it to the handler, so it runs on that
 * handler's thread; logFileName becomes the task's message.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

public final class ModemLogScheduler {
    public static void postModemTask(Context context, String title, String logFileName, int log_type, Handler handler) {
        handler.post(new ModemLogTask(context, title, logFileName, log_type));
    }
}
