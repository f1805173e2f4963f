/*
 * Background job that stops log capture by running five shell command groups in a fixed order. It
 * then reports a stop to the bug-report flow and can start a bug report or an activity. Shell
 * failures are logged and don't prevent the reporting steps that follow.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.alravio.catchlog.handle.WifiCodeHandler;

public final class CloseCatchLogTask implements Runnable {
    public final String[] startCommands;
    public final String[] preStopCommands;
    public final String[] cnssCommands;
    public final String[] tcpdumpCommands;
    public final String[] driverCommands;
    public final Intent stopIntent;
    public final Context appContext;
    public final String tagName;
    public final boolean startBugreport;
    public final boolean launchActivity;
    public final Intent activityIntent;

    public CloseCatchLogTask(String[] startCommands, String[] preStopCommands, String[] cnssCommands, String[] tcpdumpCommands, String[] driverCommands, Intent stopIntent, Context appContext, String tagName, boolean startBugreport, boolean launchActivity, Intent activityIntent) {
        this.startCommands = startCommands;
        this.preStopCommands = preStopCommands;
        this.cnssCommands = cnssCommands;
        this.tcpdumpCommands = tcpdumpCommands;
        this.driverCommands = driverCommands;
        this.stopIntent = stopIntent;
        this.appContext = appContext;
        this.tagName = tagName;
        this.startBugreport = startBugreport;
        this.launchActivity = launchActivity;
        this.activityIntent = activityIntent;
    }

    @Override
    public final void run() {
        String[] startCommands = this.startCommands;
        String[] preStopCommands = this.preStopCommands;
        String[] cnssCommands = this.cnssCommands;
        String[] tcpdumpCommands = this.tcpdumpCommands;
        String[] driverCommands = this.driverCommands;
        Intent intent = this.stopIntent;
        Context context = this.appContext;
        String tagName = this.tagName;
        boolean startBugreport = this.startBugreport;
        boolean launchActivity = this.launchActivity;
        Intent activityIntent = this.activityIntent;
        // The start and pre-stop groups run first, then a one-second pause before the CNSS,
        // tcpdump and driver groups. Any exception, including an interrupted sleep, skips the
        // remaining commands and the stats dump.
        try {
            LogCollector.execShell("WifiCodeHandler", startCommands, true);
            LogCollector.execShell("WifiCodeHandler", preStopCommands, true);
            Thread.sleep(1000L);
            LogCollector.execShell("WifiCodeHandler", cnssCommands, true);
            LogCollector.execShell("WifiCodeHandler", tcpdumpCommands, true);
            LogCollector.execShell("WifiCodeHandler", driverCommands, true);
            WifiCodeHandler.dumpNetStats();
        } catch (Exception e) {
            ErrorLogger.logError("Exception for cp consyslog driverlog tcpdump at mtk platform:", e, "WifiCodeHandler");
        }
        // Only an intent whose extra_action is "stop" sends a stop result with tagName; a missing
        // extra counts as not stop.
        if ("stop".equals(intent.getStringExtra("extra_action"))) {
            BugreportHelper.sendResultToBugReport(context, true, "stop", tagName);
        }
        // The two flags are independent, so both the broadcast and the activity launch can happen
        // in one run.
        if (startBugreport) {
            Logger.info("WifiCodeHandler", " start CatchBugreport **");
            BugreportHelper.sendSecretCodeBroadcast(context);
        }
        if (launchActivity) {
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK on
            // activityIntent.
            context.startActivity(activityIntent);
        }
    }
}
