/*
 * Runnable that writes a bug report to filePath, calls LogCollector.keepToOwnerAndGroup on it,
 * then posts a CatchLogCompleteTask to the UI thread to announce the result.
 */
package unnamed;

import android.content.Context;

import com.alravio.catchlog.manager.ThreadManager;

public final class BugReportRunnable implements Runnable {

    public final DebugCodeHandler owner;

    public final String filePath;

    public final boolean sendBroadcast;

    public final Context context;

    public BugReportRunnable(DebugCodeHandler debugCodeHandler, String filePath, boolean sendBroadcast, Context context) {
        this.owner = debugCodeHandler;
        this.filePath = filePath;
        this.sendBroadcast = sendBroadcast;
        this.context = context;
    }

    @Override
    public final void run() {
        // owner.catchStarted is shared with the DebugCodeHandler: while one capture is running,
        // another run logs and returns without saving anything.
        if (owner.catchStarted) {
            Logger.log("N0", "startCatchBugReport is true,will return");
            return;
        }
        owner.catchStarted = true;
        LogCollector.saveBugReport(filePath);
        LogCollector.keepToOwnerAndGroup(filePath);
        owner.catchStarted = false;
        ThreadManager.executeOnUiThread(new CatchLogCompleteTask(sendBroadcast, context, filePath));
    }
}
