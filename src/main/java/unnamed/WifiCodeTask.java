/*
 * Runs a network log capture on a worker thread. It runs five shell command batches in fixed order
 * with a one-second pause after the second batch, then dumps network stats. A failure in any step
 * skips the remaining shell steps and is logged. The optional bugreport broadcast and activity
 * launch are outside the try block, so they still run after such a failure.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.alravio.catchlog.handle.WifiCodeHandler;

public final class WifiCodeTask implements Runnable {
    public final String[] cmdsFirst;
    public final String[] cmdsSecond;
    public final String[] cmdsThird;
    public final String[] cmdsFourth;
    public final String[] cmdsFifth;
    public final boolean catchBugreport;
    public final Context context;
    public final boolean launchActivity;
    public final Intent intent;

    public WifiCodeTask(String[] cmdsFirst, String[] cmdsSecond, String[] cmdsThird, String[] cmdsFourth, String[] cmdsFifth,
                        boolean catchBugreport, Context context, boolean launchActivity, Intent intent) {
        this.cmdsFirst = cmdsFirst;
        this.cmdsSecond = cmdsSecond;
        this.cmdsThird = cmdsThird;
        this.cmdsFourth = cmdsFourth;
        this.cmdsFifth = cmdsFifth;
        this.catchBugreport = catchBugreport;
        this.context = context;
        this.launchActivity = launchActivity;
        this.intent = intent;
    }

    @Override
    public void run() {
        try {
            LogCollector.execShell("WifiCodeHandler", cmdsFirst, true);
            LogCollector.execShell("WifiCodeHandler", cmdsSecond, true);
            // Gives the first two batches one second before the third starts. An interrupt here
            // lands in the catch below and skips the remaining steps.
            Thread.sleep(1000);
            LogCollector.execShell("WifiCodeHandler", cmdsThird, true);
            LogCollector.execShell("WifiCodeHandler", cmdsFourth, true);
            LogCollector.execShell("WifiCodeHandler", cmdsFifth, true);
            WifiCodeHandler.dumpNetStats();
        } catch (Exception e) {
            // Only logs the failure, so control falls through to the bugreport and launch steps
            // below.
            ErrorLogger.logError("Exception for cp consyslog driverlog tcpdump at mtk platform:", e, "WifiCodeHandler");
        }

        // 调用 catchBugreport，如果需要
        if (catchBugreport) {
            Logger.log("WifiCodeHandler", " start CatchBugreport **");
            BugreportHelper.sendSecretCodeBroadcast(context);
        }

        // 启动 Intent，如果需要
        if (launchActivity) {
            // Runs on the calling thread of run(), after all shell work has finished or failed.
            context.startActivity(intent);
        }
    }
}
