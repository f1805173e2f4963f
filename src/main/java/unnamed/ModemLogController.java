/*
 * Starts and stops a modem diagnostic log through system properties and init services. It also
 * reports whether the log is running. The constructor picks the base directory once from a
 * property, and startModemLogInDir writes into a subdirectory of it. The start methods set their
 * properties before starting the "diag_mdlog_start" service. stopModemLog stops the service first
 * and then clears the same properties.
 */
package unnamed;

import android.os.SystemProperties;
import android.os.SystemService;
import android.util.Log;

import java.io.File;

public class ModemLogController extends CaptureArgs {
    public String logDir;
    public String tag;

    public int getModemLogStatus() {
        String log_status = "";
        try {
            // If the read throws, log_status stays "" and the status comes back as not running.
            log_status = SystemProperties.get("debug.offline_log.enable");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The codes run opposite to a boolean: 0 means running, 1 means not running.
        if (log_status.equals("true")) {
            Log.d(tag, "modem log 正在运行");
            return 0;
        } 
        Log.d(tag, "modem log 没有运行");
        return 1;
    }

    public void startModemLog() {
        Log.d(tag, "startCatchLog");
        try {
            // These properties are all set before the service starts, so it sees the new values
            // when it launches.
            SystemProperties.set("persist.logd.diag.test", "test");
            SystemProperties.set("debug.offline_log.enable", "true");
            SystemProperties.set("debug.sensors.diag_buffer_log", "false");
            SystemProperties.set("debug.offline_log.module", "modem");
            SystemService.start("diag_mdlog_start");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startModemLogInDir(String dirName) {
        Log.d(tag, "startCatchLog");
        try {
            SystemProperties.set("persist.logd.diag.test", "test");
            SystemProperties.set("debug.offline_log.enable", "true");
            // Points the logger at logDir/dirName, which is created just below with mode 0777.
            SystemProperties.set("persist.logd.diag.location", logDir + "/" + dirName);
            boolean ret = LogCollector.mkdirsWithPermissions(new File(logDir + "/" + dirName), 0777, -1, -1);
            String value = "0";
            // The mkdirs result is only logged as "1" or "0"; the service is started either way.
            if (ret) {
                value = "1";
            }
            Log.d(tag, "mkdirs return " + value);
            SystemProperties.set("debug.sensors.diag_buffer_log", "false");
            SystemProperties.set("debug.offline_log.module", "modem");
            SystemService.start("diag_mdlog_start");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopModemLog() {
        Log.d(tag, "stopCatchLog");
        try {
            // The service stops before the properties are reset, and sensor diag buffer logging
            // goes back to "true".
            SystemService.start("diag_mdlog_stop");
            SystemProperties.set("persist.logd.diag.test", "");
            SystemProperties.set("debug.offline_log.enable", "false");
            SystemProperties.set("debug.offline_log.module", "null");
            SystemProperties.set("debug.sensors.diag_buffer_log", "true");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ModemLogController() {
        super(0);
        tag = ModemLogController.class.getSimpleName();
        try {
            String mdlog_new = SystemProperties.get("persist.logd.diag.newlocation", "");
            // The newer sdcard directory is used only when the property is exactly "1"; any other
            // value, or none, gives /sdcard/diag_logs.
            if ("1".equals(mdlog_new)) {
                logDir = "/sdcard/Xiaomi/diag_logs";
            } else {
                logDir = "/sdcard/diag_logs";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }   
    }
    
    /**
     * INSTANCE is built when Holder is first used, which gives a lazily created shared controller.
     */
    public static class Holder {
        public static final ModemLogController INSTANCE = new ModemLogController();
    }
}
