/*
 * Runs after a bug report is saved: it optionally broadcasts completion, logs the file size, shows
 * a long toast naming the path and requests a media scan of the file.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alravio.catchlog.R;

import java.io.File;

public final class CatchLogCompleteTask implements Runnable {

    public final boolean sendBroadcast;

    public final Context context;

    public final String filePath;

    public CatchLogCompleteTask(boolean sendBroadcast, Context context, String filePath) {
        this.sendBroadcast = sendBroadcast;
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    public final void run() {
        if (sendBroadcast) {
            Logger.log("N0", "SENBROADCAST");
            Intent intent = new Intent("miui.intent.action.CATCHLOG_COMPLETE");
            // setPackage limits delivery to that single package.
            intent.setPackage("com.miui.audiomonitor");
            context.sendBroadcast(intent);
        }

        // File.length() gives 0 for a missing file, so a failed save logs length 0.
        Logger.log("N0", filePath + " file length: " + new File(filePath).length());
        Toast.makeText(context, context.getString(R.string.bugreport_saved, filePath), Toast.LENGTH_LONG).show();
        LogCollector.scanMediaFile(context, filePath);
    }
}
