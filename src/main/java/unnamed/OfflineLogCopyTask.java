/*
 * Copies the offline kernel log folder /data/local/log over a fresh target folder on shared
 * storage, but only when FileUtils2 reports flag level 1 for the given flag. It then always
 * reports the result to BugreportHelper.sendResultToBugReport, together with the client and log
 * flags it received.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public final class OfflineLogCopyTask implements Runnable {
    public final  Context mContext;
    public final  int mFlag;
    public final  String mReceivedClientFlag;
    public final  String mReceivedLogFlag;

    public OfflineLogCopyTask(int flag, Context context, String receivedClientFlag, String receivedLogFlag) {
        this.mFlag = flag;
        this.mContext = context;
        this.mReceivedClientFlag = receivedClientFlag;
        this.mReceivedLogFlag = receivedLogFlag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Stays false when the level is not 1 or when delete or copy throws IOException, so a
        // skipped copy and a failed one are reported the same way.
        boolean copied = false;
        FileUtils2 fileUtils2 = new FileUtils2(mFlag);
        int flagLevel = fileUtils2.flagLevel;
        Logger.info("W0", "flagLevel: " + flagLevel);
        if (flagLevel == 1) {
            Logger.info("W0", " start catchDefaultKernelLog ");
            File sourceDir = new File("/data/local/log");
            File targetDir = new File("/sdcard/Xiaomi/offlinelog");
            try {
                fileUtils2.delete(targetDir);
                copied = fileUtils2.copy(sourceDir, targetDir);
            } catch (IOException e) {
                Log.e("W0", "copy offlinelog folder to sdcard fail");
            }
        }
        Logger.debug("N0", "cpoy offline log to sdcard: " + copied);
        BugreportHelper.sendResultToBugReport(mContext, copied, mReceivedClientFlag, mReceivedLogFlag);
    }
}
