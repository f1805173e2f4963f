/*
 * Stops Wi-Fi sniffer logging. It runs the shell command groups in order, copies each log
 * directory only when it holds enough entries, and dumps network stats. Then, for stop requests
 * when AppConfig's hasAction is set, it turns off user-started CNSS diag and tcpdump, verbose
 * logging and monitor mode, and reports to the bug-report flow. The bug-report broadcast and the
 * activity launch follow as independent optional steps.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.SystemService;

import com.alravio.catchlog.handle.WifiCodeHandler;

import java.io.File;

public final class CloseWifiSnifferTask implements Runnable {
    public final File primaryLogDir;
    public final File secondaryLogDir;
    public final String[] startCommands;
    public final String[] preStopCommands;
    public final String[] cnssCommands;
    public final String[] tcpdumpCommands;
    public final String[] primaryLogCommands;
    public final String[] secondaryLogCommands;
    public final Intent stopIntent;
    public final Context appContext;
    public final String tagName;
    public final boolean startBugreport;
    public final boolean launchActivity;
    public final Intent activityIntent;

    public CloseWifiSnifferTask(String[] startCommands, String[] preStopCommands, String[] cnssCommands, String[] tcpdumpCommands, File primaryLogDir, String[] primaryLogCommands, File secondaryLogDir, String[] secondaryLogCommands, Intent stopIntent, Context appContext, String tagName, boolean startBugreport, boolean launchActivity, Intent activityIntent) {
        this.startCommands = startCommands;
        this.preStopCommands = preStopCommands;
        this.cnssCommands = cnssCommands;
        this.tcpdumpCommands = tcpdumpCommands;
        this.primaryLogDir = primaryLogDir;
        this.primaryLogCommands = primaryLogCommands;
        this.secondaryLogDir = secondaryLogDir;
        this.secondaryLogCommands = secondaryLogCommands;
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
        File primaryLogDir = this.primaryLogDir;
        String[] primaryLogCommands = this.primaryLogCommands;
        File secondaryLogDir = this.secondaryLogDir;
        String[] secondaryLogCommands = this.secondaryLogCommands;
        Intent intent = this.stopIntent;
        Context context = this.appContext;
        String tagName = this.tagName;
        boolean startBugreport = this.startBugreport;
        boolean launchActivity = this.launchActivity;
        Intent activityIntent = this.activityIntent;
        // A one-second pause separates the first two groups from the capture groups. Any exception
        // skips the rest of this try but not the cleanup below.
        try {
            LogCollector.execShell("WifiCodeHandler", startCommands, true);
            LogCollector.execShell("WifiCodeHandler", preStopCommands, true);
            Thread.sleep(1000L);
            LogCollector.execShell("WifiCodeHandler", cnssCommands, true);
            LogCollector.execShell("WifiCodeHandler", tcpdumpCommands, true);
            // The primary copy needs at least one entry; the secondary copy needs three or more,
            // so a directory with 2 files is skipped. If list() returns null, the
            // NullPointerException is caught below and the later steps in this try are skipped.
            if (primaryLogDir.isDirectory() && primaryLogDir.list().length > 0) {
                LogCollector.execShell("WifiCodeHandler", primaryLogCommands, true);
            }
            if (secondaryLogDir.isDirectory() && secondaryLogDir.list().length >= 3) {
                LogCollector.execShell("WifiCodeHandler", secondaryLogCommands, true);
            }
            WifiCodeHandler.dumpNetStats();
        } catch (Exception e) {
            ErrorLogger.logError("Exception for close wifi sniffer mode:", e, "WifiCodeHandler");
        }
        Logger.info("WifiCodeHandler", " close wifi sniffer mode");
        // Without hasAction, no service is stopped and no stop result is sent, even for a stop
        // intent.
        boolean isCloudEnabled = AppConfig.Holder.INSTANCE.hasAction;
        if (isCloudEnabled && "stop".equals(intent.getStringExtra("extra_action"))) {
            // A service is stopped only when cloud config has not enabled it, the user enabled it,
            // and it is running, so a cloud-started capture keeps running. The user flag is
            // cleared only when the service is stopped.
            if (!WifiLogHelper.isCloudWlanLogEnabled(context, "wlan_cloud_cnss_diag_status") && WifiLogHelper.isWlanLogEnabled(context, "user_enabled_cnss_diag") && SystemService.isRunning("vendor.cnss_diag")) {
                WifiLogHelper.stopCnssDiag();
                WifiLogHelper.setWlanLogEnabled(context, "user_enabled_cnss_diag", false);
            }
            // The user status key is cleared whether or not the service was stopped.
            WifiLogHelper.setWlanLogEnabled(context, "wlan_user_cnss_diag_status", false);
            if (!WifiLogHelper.isCloudWlanLogEnabled(context, "wlan_cloud_tcpdump_status") && WifiLogHelper.isWlanLogEnabled(context, "user_enabled_tcpdump") && SystemService.isRunning("vendor.tcpdump")) {
                WifiLogHelper.stopTcpdump();
                WifiLogHelper.setWlanLogEnabled(context, "user_enabled_tcpdump", false);
            }
            WifiLogHelper.setWlanLogEnabled(context, "wlan_user_tcpdump_status", false);
            WifiCodeHandler.setVerboseLog(context, false);
            // Monitor mode is reset to 0 only for tag ids in WifiCodeHandler.tagIds; a missing
            // extra_tagId is checked as 0.
            if (WifiCodeHandler.tagIds.contains(intent.getIntExtra("extra_tagId", 0))) {
                WifiCodeHandler.setMonitorMode(context, 0);
            }
            // Unlike CloseCatchLogTask, the stop result is sent only inside the hasAction gate.
            BugreportHelper.sendResultToBugReport(context, true, "stop", tagName);
        }
        if (startBugreport) {
            Logger.info("WifiCodeHandler", " start CatchBugreport **");
            BugreportHelper.sendSecretCodeBroadcast(context);
        }
        if (launchActivity) {
            context.startActivity(activityIntent);
        }
    }
}
