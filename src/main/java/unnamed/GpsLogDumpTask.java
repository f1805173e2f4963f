package unnamed;

/**
 * Copies GPS-related logs into shared storage. Mode 1 copies only the GPS and connsys logs; any
 * other mode runs the full collection.
 */
public final class GpsLogDumpTask implements Runnable {

    public final int mode;

    public final GpsCatchLogHandler handler;

    public GpsLogDumpTask(GpsCatchLogHandler gpsCatchLogHandler, int mode) {
        this.mode = mode;
        this.handler = gpsCatchLogHandler;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: //此代码块将执行完整的日志收集流程
                GpsCatchLogHandler gpsCatchLogHandler = this.handler;
                // All flags are sampled before the 3-second pause, so property changes during the
                // pause are ignored.
                boolean isEnable = BugreportHelper.waitForProperty("vendor.gpsdbglog.enable", "0");
                String copyFile = "/sdcard/Xiaomi/diag_logs//gps_log" + BugreportHelper.getTimestamp() + "/";
                boolean isEnable2 = BugreportHelper.waitForProperty("vendor.MB.running", "0");
                boolean isEnable3 = BugreportHelper.waitForProperty("vendor.connsysfw.running", "0");
                boolean isEnable4 = BugreportHelper.waitForProperty("vendor.mdlogger.Running", "0");
                boolean isEnable5 = BugreportHelper.waitForProperty("vendor.saplog.Running", "0");
                // An interrupted pause is only logged, and collection continues.
                try {
                    Thread.sleep(3000L);
                } catch (Exception e) {
                    Logger.log("GPSCodeHandler", "Sleep exception !");
                }
                // GPS logs go into a fresh timestamped gps_log folder, while the other logs below
                // go straight into diag_logs.
                if (isEnable) {
                    BugreportHelper.copyLatestLogTo(gpsCatchLogHandler.getLogDirectory(), copyFile);
                    // With isOPlatform set, the fw folder and the gps folder under
                    // /data/vendor/connsyslog are copied instead of getConnsysLogDir().
                    if (BugreportHelper.isOPlatform) {
                        BugreportHelper.copyLatestLogTo("/data/vendor/connsyslog/fw", copyFile);
                        gpsCatchLogHandler.copyLatestGpsLog("/data/vendor/connsyslog", copyFile);
                    } else {
                        BugreportHelper.copyLatestLogTo(BugreportHelper.getConnsysLogDir(), copyFile);
                    }
                }
                if (isEnable2) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getMobileLogDir(), "/sdcard/Xiaomi/diag_logs/");
                }
                if (isEnable3) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getConnsysLogDir(), "/sdcard/Xiaomi/diag_logs/");
                }
                if (isEnable4) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getMdlogDir(), "/sdcard/Xiaomi/diag_logs/");
                }
                if (isEnable5) {
                    // The sap log is copied with copyFile, not copyLatestLogTo like the others.
                    BugreportHelper.copyFile(BugreportHelper.getSapLogDir(), "/sdcard/Xiaomi/diag_logs/");
                    return;
                }
                return;
            // No pause here, and the other logger flags are never read.
            case 1: //此代码块将只执行GPS日志收集流程
                GpsCatchLogHandler gpsCatchLogHandler2 = this.handler;
                boolean isEnable6 = BugreportHelper.waitForProperty("vendor.gpsdbglog.enable", "0");
                String copyFile2 = "/sdcard/Xiaomi/diag_logs//gps_log" + BugreportHelper.getTimestamp() + "/";
                if (isEnable6) {
                    BugreportHelper.copyLatestLogTo(gpsCatchLogHandler2.getLogDirectory(), copyFile2);
                    if (BugreportHelper.isOPlatform) {
                        BugreportHelper.copyLatestLogTo("/data/vendor/connsyslog/fw", copyFile2);
                        gpsCatchLogHandler2.copyLatestGpsLog("/data/vendor/connsyslog", copyFile2);
                        return;
                    } else {
                        BugreportHelper.copyLatestLogTo(BugreportHelper.getConnsysLogDir(), copyFile2);
                        return;
                    }
                }
                return;
            // Same steps as mode 0; GpsCatchLogHandler posts mode 2 to reach this branch.
            default: //此代码块将执行完整的日志收集流程
                GpsCatchLogHandler gpsCatchLogHandler3 = this.handler;
                boolean isEnable7 = BugreportHelper.waitForProperty("vendor.gpsdbglog.enable", "0");
                String copyFile3 = "/sdcard/Xiaomi/diag_logs//gps_log" + BugreportHelper.getTimestamp() + "/";
                boolean isEnable8 = BugreportHelper.waitForProperty("vendor.MB.running", "0");
                boolean isEnable9 = BugreportHelper.waitForProperty("vendor.connsysfw.running", "0");
                boolean isEnable10 = BugreportHelper.waitForProperty("vendor.mdlogger.Running", "0");
                boolean isEnable11 = BugreportHelper.waitForProperty("vendor.saplog.Running", "0");
                try {
                    Thread.sleep(3000L);
                } catch (Exception e2) {
                    Logger.log("GPSCodeHandler", "Sleep exception !");
                }
                if (isEnable7) {
                    BugreportHelper.copyLatestLogTo(gpsCatchLogHandler3.getLogDirectory(), copyFile3);
                    if (BugreportHelper.isOPlatform) {
                        BugreportHelper.copyLatestLogTo("/data/vendor/connsyslog/fw", copyFile3);
                        gpsCatchLogHandler3.copyLatestGpsLog("/data/vendor/connsyslog", copyFile3);
                    } else {
                        BugreportHelper.copyLatestLogTo(BugreportHelper.getConnsysLogDir(), copyFile3);
                    }
                }
                if (isEnable8) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getMobileLogDir(), "/sdcard/Xiaomi/diag_logs/");
                }
                if (isEnable9) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getConnsysLogDir(), "/sdcard/Xiaomi/diag_logs/");
                }
                if (isEnable10) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getMdlogDir(), "/sdcard/Xiaomi/diag_logs/");
                }
                if (isEnable11) {
                    BugreportHelper.copyFile(BugreportHelper.getSapLogDir(), "/sdcard/Xiaomi/diag_logs/");
                    return;
                }
                return;
        }
    }
}
