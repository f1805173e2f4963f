/*
 * Runnable posted after a GPS log stop request. It waits on vendor logger properties, then copies
 * the latest log directories into shared storage through BugreportHelper. mode selects the work: 1
 * collects GPS logs only, while 0 and every other value run the same full collection of GPS,
 * mobile, connsys, modem and SAP logs. The GpsCatchLogHandler supplies the GPS source directory
 * and the extra gps subfolder copy.
 */
package unnamed;

public final class GpsLogDumpTask implements Runnable {

    /**
     * GpsCatchLogHandler posts 0 and 2 (2 reaches the default case) for full collection, and 1 for
     * GPS only.
     */
    public final int mode;

    /**
     * Supplies getLogDirectory and copyLatestGpsLog for the GPS copy.
     */
    public final GpsCatchLogHandler handler;

    public GpsLogDumpTask(GpsCatchLogHandler handler, int mode) {
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: { //此代码块将执行完整的日志收集流程
                // Each waitForProperty result gates the matching copy below. The GPS wait runs
                // before the timestamp is taken, so the folder name reflects the time after that
                // wait.
                boolean gpsStopped = BugreportHelper.waitForProperty("vendor.gpsdbglog.enable", "0");
                // GPS logs go into a per-run gps_log<timestamp>/ folder; the other logs go to the
                // shared diag_logs root.
                String copyFile = "/sdcard/Xiaomi/diag_logs//gps_log" + BugreportHelper.getTimestamp() + "/";
                boolean mobileStopped = BugreportHelper.waitForProperty("vendor.MB.running", "0");
                boolean connsysStopped = BugreportHelper.waitForProperty("vendor.connsysfw.running", "0");
                boolean mdlogStopped = BugreportHelper.waitForProperty("vendor.mdlogger.Running", "0");
                boolean sapStopped = BugreportHelper.waitForProperty("vendor.saplog.Running", "0");
                try {
                    // The 3 s pause comes after all the waits and before any copy. If sleep
                    // throws, the exception is only logged and copying continues.
                    Thread.sleep(3000L);
                } catch (Exception e) {
                    Logger.log("GPSCodeHandler", "Sleep exception !");
                }
                if (gpsStopped) {
                    // On isOPlatform the fw directory and the gps subfolder are added to the GPS
                    // folder. Otherwise the connsys log is copied there, and again to the root
                    // when connsysStopped is true.
                    BugreportHelper.copyLatestLogTo(handler.getLogDirectory(), copyFile);
                    if (BugreportHelper.isOPlatform) {
                        BugreportHelper.copyLatestLogTo("/data/vendor/connsyslog/fw", copyFile);
                        handler.copyLatestGpsLog("/data/vendor/connsyslog", copyFile);
                    } else {
                        BugreportHelper.copyLatestLogTo(BugreportHelper.getConnsysLogDir(), copyFile);
                    }
                }
                if (mobileStopped) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getMobileLogDir(), "/sdcard/Xiaomi/diag_logs/");
                }
                if (connsysStopped) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getConnsysLogDir(), "/sdcard/Xiaomi/diag_logs/");
                }
                if (mdlogStopped) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getMdlogDir(), "/sdcard/Xiaomi/diag_logs/");
                }
                // SAP logs go through copyFile rather than copyLatestLogTo; both paths return
                // next, with nothing left to do.
                if (sapStopped) {
                    BugreportHelper.copyFile(BugreportHelper.getSapLogDir(), "/sdcard/Xiaomi/diag_logs/");
                    return;
                }
                return;
            }
            case 1: { //此代码块将只执行GPS日志收集流程
                // GPS-only path: there are no waits on other loggers and no 3 s pause, and nothing
                // is copied unless the GPS wait returns true.
                boolean gpsStopped = BugreportHelper.waitForProperty("vendor.gpsdbglog.enable", "0");
                String copyFile = "/sdcard/Xiaomi/diag_logs//gps_log" + BugreportHelper.getTimestamp() + "/";
                if (gpsStopped) {
                    BugreportHelper.copyLatestLogTo(handler.getLogDirectory(), copyFile);
                    if (BugreportHelper.isOPlatform) {
                        BugreportHelper.copyLatestLogTo("/data/vendor/connsyslog/fw", copyFile);
                        handler.copyLatestGpsLog("/data/vendor/connsyslog", copyFile);
                        return;
                    } else {
                        BugreportHelper.copyLatestLogTo(BugreportHelper.getConnsysLogDir(), copyFile);
                        return;
                    }
                }
                return;
            }
            // Mirrors case 0 step by step, so a change to one must be repeated in the other.
            default: { //此代码块将执行完整的日志收集流程
                boolean gpsStopped = BugreportHelper.waitForProperty("vendor.gpsdbglog.enable", "0");
                String copyFile = "/sdcard/Xiaomi/diag_logs//gps_log" + BugreportHelper.getTimestamp() + "/";
                boolean mobileStopped = BugreportHelper.waitForProperty("vendor.MB.running", "0");
                boolean connsysStopped = BugreportHelper.waitForProperty("vendor.connsysfw.running", "0");
                boolean mdlogStopped = BugreportHelper.waitForProperty("vendor.mdlogger.Running", "0");
                boolean sapStopped = BugreportHelper.waitForProperty("vendor.saplog.Running", "0");
                try {
                    Thread.sleep(3000L);
                } catch (Exception e) {
                    Logger.log("GPSCodeHandler", "Sleep exception !");
                }
                if (gpsStopped) {
                    BugreportHelper.copyLatestLogTo(handler.getLogDirectory(), copyFile);
                    if (BugreportHelper.isOPlatform) {
                        BugreportHelper.copyLatestLogTo("/data/vendor/connsyslog/fw", copyFile);
                        handler.copyLatestGpsLog("/data/vendor/connsyslog", copyFile);
                    } else {
                        BugreportHelper.copyLatestLogTo(BugreportHelper.getConnsysLogDir(), copyFile);
                    }
                }
                if (mobileStopped) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getMobileLogDir(), "/sdcard/Xiaomi/diag_logs/");
                }
                if (connsysStopped) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getConnsysLogDir(), "/sdcard/Xiaomi/diag_logs/");
                }
                if (mdlogStopped) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getMdlogDir(), "/sdcard/Xiaomi/diag_logs/");
                }
                if (sapStopped) {
                    BugreportHelper.copyFile(BugreportHelper.getSapLogDir(), "/sdcard/Xiaomi/diag_logs/");
                    return;
                }
                return;
            }
        }
    }
}
