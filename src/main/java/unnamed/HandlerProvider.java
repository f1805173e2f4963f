package unnamed;

import android.content.Context;
import android.os.Handler;

import com.alravio.catchlog.manager.ThreadManager;

public final class HandlerProvider {
    /**
     * Sends the logger command, turns developer options back off if the command turned them on,
     * and returns the background handler that the follow-up task is posted to.
     */
    public static Handler get(Context context, String cmdName, int cmdTarget, Context resetContext) {
        BugreportHelper.sendAdbCommand(context, cmdName, cmdTarget);
        BugreportHelper.resetDevModeState(resetContext);
        return ThreadManager.getBgThreadHandler();
    }
}
