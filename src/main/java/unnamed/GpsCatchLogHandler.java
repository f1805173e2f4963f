/*
 * Starts or stops GPS debug log capture in response to an intent, picking the mechanism from the
 * BugreportHelper platform flags. handle reads two system properties once to learn whether capture
 * is already running. When AppConfig's hasAction is set it follows the extra_action extra;
 * otherwise it toggles. Start paths set diag properties or send an adb command. Stop paths either
 * set properties directly or post a GpsLogDumpTask or DeferredTask to a handler from
 * HandlerProvider, which copies logs later using getLogDirectory and copyLatestGpsLog. A toast
 * activity shows a localized message, and handle finishes by copying wlan capture files to shared
 * storage.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.os.SystemService;
import android.text.TextUtils;

import com.alravio.catchlog.R;
import com.alravio.catchlog.activity.CitForToastActivity;
import com.alravio.catchlog.handle.BaseCodeHandler;
import com.alravio.catchlog.manager.ThreadManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class GpsCatchLogHandler extends BaseCodeHandler {

    /**
     * Set once, in the constructor, from persist.logd.diag.newlocation equal to "1". When
     * dumpGpsLogAfterV is also true, the toast uses the _after_v strings.
     */
    public boolean isNewLocation = false;

    /**
     * Recomputed on every handle call from whether the _after_v string resource exists.
     */
    public boolean dumpGpsLogAfterV = false;

    public GpsCatchLogHandler() {
        // 获取平台为新地理位置平台
        if ("1".equals(SystemProperties.get("persist.logd.diag.newlocation", ""))) {
            isNewLocation = true;
        } else {
            isNewLocation = false;
        }
    }

    @Override
    public void handle(Context context, Intent intent) {

        try {
            // getIdentifier returns 0 for a missing name, and getString(0) throws
            // NotFoundException, so the flag is false when this package lacks the resource. The
            // string itself is discarded; only its existence matters.
            context.getResources().getString(context.getResources().getIdentifier(
                    "catch_log_start_dump_gps_log_after_v", "string", context.getPackageName()));
            dumpGpsLogAfterV = true;

        } catch (Resources.NotFoundException ex) {
            dumpGpsLogAfterV = false;
        }
        Logger.log("GPSCodeHandler", "!!!!477477");
        // intent must carry a data URI, or this throws. The host is forwarded with every result
        // and modem task.
        String host = intent.getData().getHost();
        Intent toastIntent = new Intent("android.intent.action.MAIN");
        // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity.
        toastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toastIntent.setClass(context, CitForToastActivity.class);
        Logger.log("GPSCodeHandler", "MLOG_MAGIC_NUMBER_GPS");

        // Both states are read once, before branching, and every start/stop decision below uses
        // this snapshot. The "Unknow" default never equals "1", so a missing property counts as
        // not running.
        String offlineLogState = SystemProperties.get("debug.offline_log.enable", "false");
        String gpsDebugLogState = SystemProperties.get("vendor.gpsdbglog.enable", "Unknow");

        // With hasAction, the extras decide start or stop. Otherwise each call toggles,
        // depending on whether logging is already running.
        if (AppConfig.Holder.INSTANCE.hasAction) {
            // 从 Intent 中获取操作类型
            String actionExtra = intent.getStringExtra("extra_action");
            Logger.log("GPSCodeHandler", actionExtra);
            // 检查是否需要启用 Toast 提示
            boolean extraIsToast = intent.getBooleanExtra("extra_is_toast", true);
            // 检查是否需要捕获 284 日志
            boolean extraIsCatch284 = intent.getBooleanExtra("extra_is_catch_284", true);
            if ("start".equals(actionExtra)) {
                // Already running: success is reported without restarting. The toast text is not
                // set on this path, so the toast activity gets no "extra".
                if (TextUtils.equals(offlineLogState, "true") || TextUtils.equals(gpsDebugLogState, "1")) {
                    // 发送结果给错误报告
                    BugreportHelper.sendResultToBugReport(context, true, actionExtra, host);
                } else {
                    // start日志
                    if (isNewLocation && dumpGpsLogAfterV) {
                        toastIntent.putExtra("extra", context.getString(R.string.catch_log_start_dump_gps_log_after_v));
                    } else {
                        toastIntent.putExtra("extra", context.getString(R.string.catch_log_start_dump_gps_log));
                    }
                    if (BugreportHelper.isQualcomm) {
                        // Start order: turn the sensors diag buffer log off, select the gps
                        // module, enable offline logging, then start the diag_mdlog_start service.
                        SystemProperties.set("debug.sensors.diag_buffer_log", "false");
                        SystemProperties.set("debug.offline_log.module", "gps");
                        SystemProperties.set("debug.offline_log.enable", "true");
                        SystemService.start("diag_mdlog_start");
                        Logger.log("GPSCodeHandler", "sent start intent");
                        // 最多等待 1 秒，确认离线日志已开启
                        long currentTimeMillis = System.currentTimeMillis();
                        boolean started;
                        // started becomes true as soon as the property reads "true", for example
                        // after 200 ms. If it never does, the 1000 ms deadline ends the loop with
                        // false, and that result is what gets reported.
                        while (true) {
                            if (System.currentTimeMillis() - currentTimeMillis >= 1000L) {
                                started = false;
                                break;
                            }
                            if (TextUtils.equals(SystemProperties.get("debug.offline_log.enable", "false"), "true")) {
                                started = true;
                                break;
                            }
                        }
                        Logger.logFlag("request message: ", started, "GPSCodeHandler");
                        BugreportHelper.sendResultToBugReport(context, started, actionExtra, host);
                    } else {
                        if (BugreportHelper.isMediaTek) {
                            // The two non-isQualcomm platforms pass different command codes (17
                            // and -1) and task types (3 and 4). They hand actionExtra and host to
                            // ModemLogScheduler on the background handler instead of reporting a
                            // result here.
                            BugreportHelper.sendAdbCommand(context, "start", 17);
                            ModemLogScheduler.postModemTask(context, actionExtra, host, 3, ThreadManager.getBgThreadHandler());
                        } else if (BugreportHelper.isOPlatform) {
                            BugreportHelper.sendAdbCommand(context, "start", -1);
                            ModemLogScheduler.postModemTask(context, actionExtra, host, 4, ThreadManager.getBgThreadHandler());
                        } else {
                            // No result is sent on an unknown platform.
                            Logger.log("GPSCodeHandler", "unknown platform!!!!");
                        }
                    }
                }
            }

            // This is a separate if, so an action that is neither start nor stop skips both blocks
            // but still reaches the toast and the shell copy below.
            if ("stop".equals(actionExtra)) {
                // end日志
                if (isNewLocation && dumpGpsLogAfterV) {
                    toastIntent.putExtra("extra", context.getString(R.string.catch_log_stop_dump_gps_log_after_v));
                } else {
                    toastIntent.putExtra("extra", context.getString(R.string.catch_log_stop_dump_gps_log));
                }
                // The diag_logs folder is scanned before any stop request is issued.
                LogCollector.scanMediaFile(context, Environment.getExternalStorageDirectory() + "/diag_logs/");
                if (BugreportHelper.isQualcomm) {
                    // Stop reverses the start: clear the module, disable logging, run
                    // diag_mdlog_stop, then restore the sensors diag buffer log. Success is
                    // reported without checking the property.
                    SystemProperties.set("debug.offline_log.module", "null");
                    SystemProperties.set("debug.offline_log.enable", "false");
                    SystemService.start("diag_mdlog_stop");
                    SystemProperties.set("debug.sensors.diag_buffer_log", "true");
                    Logger.log("GPSCodeHandler", "sent stop intent");
                    // 发送结果给错误报告
                    BugreportHelper.sendResultToBugReport(context, true, actionExtra, host);
                } else {
                    if (BugreportHelper.isMediaTek) {
                        // Each stop variant posts a different follow-up task: DeferredTask
                        // here, and GpsLogDumpTask mode 0 for isOPlatform.
                        HandlerProvider.get(context, "stop", 17, context).post(new DeferredTask(this, context, actionExtra, host));
                    } else if (BugreportHelper.isOPlatform) {
                        HandlerProvider.get(context, "stop", -1, context).post(new GpsLogDumpTask(this, 0));
                    } else {
                        Logger.log("GPSCodeHandler", "unknown platform!!!!");
                    }

                }
                // extra_is_catch_284 is only consulted on stop.
                if (extraIsCatch284) {
                    BugreportHelper.sendSecretCodeBroadcast(context);
                }
            }

            // For any action, the toast is shown only when extra_is_toast is true, which is its
            // default.
            if (extraIsToast) {
                context.startActivity(toastIntent);
            }
        } else {
            // Toggle mode: start when neither property shows logging running, otherwise stop.
            if (!TextUtils.equals(offlineLogState, "true") && !TextUtils.equals(gpsDebugLogState, "1")) {
                // start日志
                if (isNewLocation && dumpGpsLogAfterV) {
                    toastIntent.putExtra("extra", context.getString(R.string.catch_log_start_dump_gps_log_after_v));
                } else {
                    toastIntent.putExtra("extra", context.getString(R.string.catch_log_start_dump_gps_log));
                }
                if (BugreportHelper.isQualcomm) {
                    SystemProperties.set("debug.sensors.diag_buffer_log", "false");
                    SystemProperties.set("debug.offline_log.module", "gps");
                    SystemProperties.set("debug.offline_log.enable", "true");
                    SystemService.start("diag_mdlog_start");

                } else if (BugreportHelper.isMediaTek || BugreportHelper.isOPlatform) {
                    // Unlike the action branch, both non-isQualcomm platforms send code 16 here.
                    // No result is sent to the bug report anywhere in toggle mode.
                    BugreportHelper.sendAdbCommand(context, "start", 16);
                } else {
                    Logger.log("GPSCodeHandler", "unknown platform!!!!");
                }
                Logger.log("GPSCodeHandler", "sent start intent");
            } else {
                // end日志
                if (isNewLocation && dumpGpsLogAfterV) {
                    toastIntent.putExtra("extra", context.getString(R.string.catch_log_stop_dump_gps_log_after_v));
                } else {
                    toastIntent.putExtra("extra", context.getString(R.string.catch_log_stop_dump_gps_log));
                }
                LogCollector.scanMediaFile(context, Environment.getExternalStorageDirectory() + "/diag_logs/");
                if (BugreportHelper.isQualcomm) {
                    SystemProperties.set("debug.offline_log.module", "null");
                    SystemProperties.set("debug.offline_log.enable", "false");
                    SystemService.start("diag_mdlog_stop");
                    SystemProperties.set("debug.sensors.diag_buffer_log", "true");
                    Logger.log("GPSCodeHandler", "sent stop intent");
                    // In toggle mode only the isQualcomm stop sends the secret code broadcast; the
                    // other platforms rely on their posted task.
                    BugreportHelper.sendSecretCodeBroadcast(context);
                } else {
                    if (BugreportHelper.isMediaTek) {
                        // Mode 1 copies GPS logs only. Mode 2 falls to the default case of
                        // GpsLogDumpTask, the full collection.
                        HandlerProvider.get(context, "stop", 17, context).post(new GpsLogDumpTask(this, 1));
                    } else if (BugreportHelper.isOPlatform) {
                        HandlerProvider.get(context, "stop", -1, context).post(new GpsLogDumpTask(this, 2));
                    } else {
                        Logger.log("GPSCodeHandler", "unknown platform!!!!");
                    }
                }
            }
            // In toggle mode the toast is always shown.
            context.startActivity(toastIntent);
        }
        // start/end日志都需要
        String[] mkdirCommand = {"mkdir -p", "/sdcard/MIUI/debug_log/common/wlan_logs/"};
        String[] copyCommand = {"cp -f", "/data/vendor/wlan_logs/tcpdump.*", "/sdcard/MIUI/debug_log/common/wlan_logs/"};
        try {
            // These commands run after either branch, whatever action was taken. IOException and
            // InterruptedException are ignored, so a failed copy does not change results already
            // reported.
            LogCollector.execShell("GPSCodeHandler", mkdirCommand, true);
            LogCollector.execShell("GPSCodeHandler", copyCommand, true);
            // On isOPlatform the common/logs folder is created, emptied and refilled from an app's
            // files/logs directory.
            if (BugreportHelper.isOPlatform) {
                LogCollector.runShellWithCallback("GPSCodeHandler",
                        "mkdir /sdcard/MIUI/debug_log/common/logs/\n" +
                                "rm -rf /sdcard/MIUI/debug_log/common/logs/*\n" +
                                "cp -rf /data/data/com.xiaomi.gnss.polaris/files/logs/polaris.* /sdcard/MIUI/debug_log/common/logs/", null);
            }
        } catch (IOException | InterruptedException ignored) {

        }


    }

    @Override
    public void disableLog(Context context, boolean enable) {

    }

    /**
     * isOPlatform takes priority over the SDK check. For example, any other platform on SDK 34
     * gets /sdcard/debuglogger/connsyslog/gpshost, and on SDK 35 or later the /data path.
     */
    public final String getLogDirectory() {
        if (BugreportHelper.isOPlatform) {
            return "/data/vendor/connsyslog";
        }
        if (Build.VERSION.SDK_INT >= 35) {
            return "/data/debuglogger/connsyslog/gpshost";
        }
        return "/sdcard/debuglogger/connsyslog/gpshost";
    }

    /**
     * Returns without copying when srcDir is missing or its listing is empty.
     */
    public final void copyLatestGpsLog(String srcDir, String dstPath) {
        File file = new File(srcDir);
        if (!file.exists()) {
            return;
        }

        List<File> listFilesByTime = LogCollector.listFilesByTime(srcDir);
        if (!listFilesByTime.isEmpty()) {
            // File.equals compares path names, so only an entry whose path is exactly
            // /data/vendor/connsyslog/gps matches; the callers pass /data/vendor/connsyslog as
            // srcDir. If nothing matches, nothing is copied.
            int gpsIndex = listFilesByTime.indexOf(new File("/data/vendor/connsyslog/gps"));
            if (gpsIndex < 0) {
                return;
            }
            File gpsLogDir = listFilesByTime.get(gpsIndex);
            // With dstPath ending in gps_log<timestamp>/, the target becomes that folder followed
            // by the entry name, such as gps.
            String targetPath = new StringBuilder(dstPath).append(gpsLogDir.getName()).toString();
            LogCollector.copyDir(gpsLogDir, targetPath);
        }
    }
}
