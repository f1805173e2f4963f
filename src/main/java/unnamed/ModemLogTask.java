/*
 * Runs one log-collection step chosen by taskType, on whatever thread runs it. Each case checks
 * one or more logging system properties against an expected value with
 * BugreportHelper.waitForProperty. It copies the newest log of each logger whose check passed into
 * a diagnostics folder on shared storage, then reports through sendResultToBugReport with the
 * title and message. Any type not listed, including negatives, takes the default branch, which
 * gathers three loggers' output into a timestamped folder.
 */
package unnamed;

import android.content.Context;

import com.alravio.catchlog.handle.WifiCodeHandler;

import java.util.List;

public final class ModemLogTask implements Runnable {
    public final Context context;
    /**
     * Passed to sendResultToBugReport with the title.
     */
    public final String message;
    /**
     * Selects the branch in run; any value outside 0 to 11 takes the default.
     */
    public final int taskType;
    public final String title;

    @Override
    public final void run() {
        switch (this.taskType) {
            // Checks the mobile logger flag against 1 and reports that result; nothing is copied.
            case 0:
                BugreportHelper.sendResultToBugReport(this.context, BugreportHelper.waitForProperty("vendor.MB.running", "1"), this.title, this.message);
                return;
            // Checks the mobile logger flag against 0, copies its newest log only if that passed,
            // and reports the same result.
            case 1:
                boolean stopMflag = BugreportHelper.waitForProperty("vendor.MB.running", "0");
                if (stopMflag) {
                    // Destination shared by every case except the default.
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getMobileLogDir(), "/sdcard/ExampleCorp/diag_logs/");
                }
                BugreportHelper.sendResultToBugReport(this.context, stopMflag, this.title, this.message);
                return;
            // Same steps as case 1.
            case 2:
                boolean stopMflag2 = BugreportHelper.waitForProperty("vendor.MB.running", "0");
                if (stopMflag2) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getMobileLogDir(), "/sdcard/ExampleCorp/diag_logs/");
                }
                BugreportHelper.sendResultToBugReport(this.context, stopMflag2, this.title, this.message);
                return;
            // Types 3 and 4 share one check of the GPS debug log flag against 1.
            case 3:
            case 4:
                boolean stopGpsFlag = BugreportHelper.waitForProperty("vendor.gpsdbglog.enable", "1");
                BugreportHelper.sendResultToBugReport(this.context, stopGpsFlag, this.title, this.message);
                return;
            // Types 5 and 6 check the modem logger flag against 1.
            case 5:
            case 6:
                boolean stopMD = BugreportHelper.waitForProperty("vendor.mdlogger.Running", "1");
                BugreportHelper.sendResultToBugReport(this.context, stopMD, this.title, this.message);
                return;
            // Four checks run one after another, each followed at once by its own copy, so later
            // loggers are checked only after earlier copies finish.
            case 7:
                boolean stopMF = BugreportHelper.waitForProperty("vendor.mdlogger.Running", "0");
                if (stopMF) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getMdlogDir(), "/sdcard/ExampleCorp/diag_logs/");
                }
                boolean stopMMobileFlag = BugreportHelper.waitForProperty("vendor.MB.running", "0");
                if (stopMMobileFlag) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getMobileLogDir(), "/sdcard/ExampleCorp/diag_logs/");
                }
                boolean stopWifi = BugreportHelper.waitForProperty("vendor.mtklog.netlog.Running", "0");
                if (stopWifi) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getNetLogDir(), "/sdcard/ExampleCorp/diag_logs/");
                }
                boolean stopConsys = BugreportHelper.waitForProperty("vendor.connsysfw.running", "0");
                if (stopConsys) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getConnsysLogDir(), "/sdcard/ExampleCorp/diag_logs/");
                }
                // Reports true whatever the four checks returned.
                BugreportHelper.sendResultToBugReport(this.context, true, this.title, this.message);
                return;
            // Checks all five loggers first, pauses, then copies from each one whose check passed;
            // the sap log goes through copyFile rather than copyLatestLogTo.
            case 8:
                boolean stopMobile = BugreportHelper.waitForProperty("vendor.MB.running", "0");
                boolean stopWifi2 = BugreportHelper.waitForProperty("vendor.mtklog.netlog.Running", "0");
                boolean stopConsys2 = BugreportHelper.waitForProperty("vendor.connsysfw.running", "0");
                boolean stopMdlogFlag = BugreportHelper.waitForProperty("vendor.mdlogger.Running", "0");
                boolean stopSapFlag = BugreportHelper.waitForProperty("vendor.saplog.Running", "0");
                try {
                    // Fixed three-second pause between the checks and the copies; an interruption
                    // is only logged, and the copies still run.
                    Thread.sleep(3000L);
                } catch (Exception e) {
                    Logger.info("ModemCodeHandler", "Sleep exception !");
                }
                if (stopMobile) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getMobileLogDir(), "/sdcard/ExampleCorp/diag_logs/");
                }
                if (stopWifi2) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getNetLogDir(), "/sdcard/ExampleCorp/diag_logs/");
                }
                if (stopConsys2) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getConnsysLogDir(), "/sdcard/ExampleCorp/diag_logs/");
                }
                if (stopMdlogFlag) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getMdlogDir(), "/sdcard/ExampleCorp/diag_logs/");
                }
                if (stopSapFlag) {
                    BugreportHelper.copyFile(BugreportHelper.getSapLogDir(), "/sdcard/ExampleCorp/diag_logs/");
                }
                BugreportHelper.sendResultToBugReport(this.context, true, this.title, this.message);
                // Logs every check result, since the report itself always passes true.
                Logger.info("ModemCodeHandler", "** stop -1 log_flag 0,mobileResult:" + stopMobile + ",wlanResult:" + stopWifi2 + ",consysResult:" + stopConsys2 + ",mdlogResult:" + stopMdlogFlag + ",sapResult:" + stopSapFlag);
                return;
            // Same check as case 0.
            case 9:
                boolean stopMFlag2 = BugreportHelper.waitForProperty("vendor.MB.running", "1");
                BugreportHelper.sendResultToBugReport(this.context, stopMFlag2, this.title, this.message);
                return;
            // Same steps as case 1.
            case 10:
                boolean startMFlag = BugreportHelper.waitForProperty("vendor.MB.running", "0");
                if (startMFlag) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getMobileLogDir(), "/sdcard/ExampleCorp/diag_logs/");
                }
                BugreportHelper.sendResultToBugReport(this.context, startMFlag, this.title, this.message);
                return;
            // Checks the net log flag against 1 and reports that result; nothing is copied.
            case 11:
                // Touches WifiCodeHandler so its static state is initialized.
                List<Integer> handlerCodes = WifiCodeHandler.tagIds;
                boolean stopMobile2 = BugreportHelper.waitForProperty("vendor.mtklog.netlog.Running", "1");
                BugreportHelper.sendResultToBugReport(this.context, stopMobile2, this.title, this.message);
                return;
            default:
                // As in case 11, reading tagIds makes sure WifiCodeHandler's static state is
                // initialized.
                List<Integer> wlanHandlerCodes = WifiCodeHandler.tagIds;
                // Folder name built from BugreportHelper.getTimestamp(), so runs with different
                // timestamps land in separate folders.
                String targetDir = "/sdcard/wlan_logs/wlan_log" + BugreportHelper.getTimestamp() + "/";
                boolean stopMwlanFlag = BugreportHelper.waitForProperty("vendor.MB.running", "0");
                if (stopMwlanFlag) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getMobileLogDir(), targetDir);
                }
                boolean stopWifi3 = BugreportHelper.waitForProperty("vendor.mtklog.netlog.Running", "0");
                if (stopWifi3) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getNetLogDir(), targetDir);
                }
                boolean stopWifi_console = BugreportHelper.waitForProperty("vendor.connsysfw.running", "0");
                if (stopWifi_console) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getConnsysLogDir(), targetDir);
                }
                // Reports true whatever the three checks returned.
                BugreportHelper.sendResultToBugReport(this.context, true, this.title, this.message);
                return;
        }
    }

    /**
     * Each branch stores the same three values, so construction does not depend on taskType; every
     * path assigns all the final fields.
     */
    public ModemLogTask(Context context, String title, String message, int taskType) {
        this.taskType = taskType;
        switch (this.taskType) {
            case 0:
                this.context = context;
                this.title = title;
                this.message = message;
                return;
            case 1:
                this.context = context;
                this.title = title;
                this.message = message;
                return;
            case 2:
                this.context = context;
                this.title = title;
                this.message = message;
                return;
            case 3:
                this.context = context;
                this.title = title;
                this.message = message;
                return;
            case 4:
                this.context = context;
                this.title = title;
                this.message = message;
                return;
            case 5:
                this.context = context;
                this.title = title;
                this.message = message;
                return;
            case 6:
                this.context = context;
                this.title = title;
                this.message = message;
                return;
            case 7:
                this.context = context;
                this.title = title;
                this.message = message;
                return;
            case 8:
                this.context = context;
                this.title = title;
                this.message = message;
                return;
            case 9:
                this.context = context;
                this.title = title;
                this.message = message;
                return;
            case 10:
                this.context = context;
                this.title = title;
                this.message = message;
                return;
            case 11:
                this.context = context;
                this.title = title;
                this.message = message;
                return;
            default:
                this.context = context;
                this.title = title;
                this.message = message;
                return;
        }
    }
}
