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
        DebugCodeHandler debugCodeHandler = this.owner;
        String path = this.filePath;
        boolean broadcast = this.sendBroadcast;
        Context context = this.context;

        // catchStarted makes an overlapping run return at once instead of starting a second bug
        // report.
        if (debugCodeHandler.catchStarted) {
            Logger.log("N0", "startCatchBugReport is true,will return");
            return;
        }
        debugCodeHandler.catchStarted = true;
        LogCollector.saveBugReport(path);
        LogCollector.keepToOwnerAndGroup(path);
        debugCodeHandler.catchStarted = false;
        // Completion runs on the UI thread because it shows a Toast.
        ThreadManager.executeOnUiThread(new CatchLogCompleteTask(broadcast, context, path));
    }
}
