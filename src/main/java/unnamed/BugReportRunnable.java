package unnamed;

import android.content.Context;

import com.alravio.catchlog.manager.ThreadManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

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
        // Mode rw-rw---- lets only its owner and group read and write the saved report.
        try {
            Files.setPosixFilePermissions(Paths.get(path), PosixFilePermissions.fromString("rw-rw----"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        debugCodeHandler.catchStarted = false;
        // Completion runs on the UI thread because it shows a Toast.
        ThreadManager.executeOnUiThread(new CatchLogCompleteTask(broadcast, context, path));
    }
}
