/*
 * Runs the charger and video logging codes, picked by the host of the intent's data URI;
 * executorType decides which of the two sets an instance answers. For the charger hosts it starts
 * or stops offline diag logging through system properties and services, opens the battery info
 * screen, or writes a battery reset node. For the video host it does the same start and stop with
 * the video module and platform-specific log levels. When the shared app config reports hasAction,
 * the action extra chooses start or stop and results go to the bug report. Otherwise the current
 * debug.offline_log.enable value is flipped.
 */
package com.alravio.catchlog.handle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemProperties;
import android.os.SystemService;
import android.text.TextUtils;

import com.alravio.catchlog.CitApplication;
import com.alravio.catchlog.R;
import com.alravio.catchlog.activity.CitForToastActivity;
import com.alravio.catchlog.annotation.HandleExecutor;
import com.alravio.catchlog.battery.BatteryInfoActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import unnamed.AppConfig;
import unnamed.BugreportHelper;
import unnamed.IntentFactory;
import unnamed.LogCollector;
import unnamed.Logger;
import unnamed.StatusNotifier;

@HandleExecutor(1)
public class ChargerVideoCodeHandler extends BaseCodeHandler {

    // 0 handles the charger codes, anything else the video code
    public final int executorType;

    /**
     * executorType is fixed for the life of the instance. Both handle and disableLog read it to
     * choose their branch.
     */
    public ChargerVideoCodeHandler(int executorType) {
        this.executorType = executorType;
    }

    @Override
    public void disableLog(Context context, boolean disable) {
        // When disable is true the Qualcomm message level goes to "0" and the Xring logs are turned
        // off; disable false restores them. Charger mode does nothing here, and failures are only
        // printed.
        switch (this.executorType) {
            case 0:
                break;
            default:
                try {
                    if (BugreportHelper.isQualcomm) {
                        // The explicit video start writes 0x7f, but this restore and the toggle
                        // start in handleVideoLog write 0x33.
                        SystemProperties.set("vendor.qc2.log.msg", disable ? "0" : "0x33");
                    } else if (BugreportHelper.isOPlatform) {
                        // The flag is inverted because disable=true means the logs must go off.
                        setXringLogEnabled(!disable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                break;
        }
    }

    @Override
    public void handle(Context context, Intent intent) {
        switch (this.executorType) {
            case 0:
                // Every intent that reaches here must carry a data URI. Hosts other than the three
                // below do nothing and fall through to break.
                String host = intent.getData().getHost();
                if ("997997".equals(host)) {
                    try {
                        // Exceptions from the charger flow are logged and swallowed, so the caller
                        // never sees them.
                        handleChargerLog(context, intent);
                    } catch (Exception e) {
                        Logger.info("ChargerCodeHandler", "Unexpected Exception: " + e);
                    }
                } else if ("6485".equals(host)) {
                    // FLAG_ACTIVITY_NEW_TASK is required because context may be a non-activity
                    // context, such as the application context that init falls back to.
                    Intent batteryIntent = new Intent(context, BatteryInfoActivity.class);
                    batteryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(batteryIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("73738".equals(host)) {
                    Logger.debug("ChargerCodeHandler", "Ready to reset battery param!");
                    try {
                        // An IOException from the sysfs write is only printed.
                        resetBatteryParam();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                // The video host is acted on only when one of the two BugreportHelper platform
                // flags is set. On any other platform the code is ignored without notice.
                if ("992992".equals(intent.getData().getHost())
                        && (BugreportHelper.isQualcomm || BugreportHelper.isOPlatform)) {
                    try {
                        handleVideoLog(context, intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    /**
     * debug.offline_log.enable is read once here, and every branch decides from that snapshot;
     * only the post-start wait loop reads it again. A start turns off the sensors diag buffer,
     * sets the module to charger, then starts diag_mdlog_start. A stop first passes the diag_logs
     * path to LogCollector.scanMediaFile, then reverses the same steps.
     */
    public void handleChargerLog(Context context, Intent intent) {
        // Turns false only when the start wait times out, and it feeds the bug report result.
        boolean success = true;
        Logger.debug("ChargerCodeHandler", "MLOG_MAGIC_NUMBER_CHARGER -->");
        SystemProperties.get("ro.product.mod_device", "");
        SystemProperties.get("ro.cit.stablebuild", "true");
        SystemProperties.get("persist.radio.mdlog.level", "");
        String offlineLogEnable = SystemProperties.get("debug.offline_log.enable", "false");
        // hasAction is shared singleton state. PerfettoCodeHandler sets it to false after a
        // confirmed start, and from then on this method takes the toggle path at the end.
        if (AppConfig.Holder.INSTANCE.hasAction) {
            String action = intent.getStringExtra(BaseCodeHandler.EXTRA_ACTION);
            Logger.debug("ChargerCodeHandler", action);
            // Both extras default to true, so a caller has to pass false to suppress the notice or
            // the bug report broadcast.
            boolean toast = intent.getBooleanExtra("extra_is_toast", true);
            boolean catchBugreport = intent.getBooleanExtra("extra_is_catch_284", true);
            boolean enabled = false;
            String message = "";
            if ("start".equals(action)) {
                // A start while logging is already on reports success and changes nothing.
                if (!TextUtils.equals(offlineLogEnable, "true")) {
                    message = context.getString(R.string.charger_log_started);
                    SystemProperties.set("debug.sensors.diag_buffer_log", "false");
                    SystemProperties.set("debug.offline_log.enable", "true");
                    SystemProperties.set("debug.offline_log.module", "charger");
                    SystemService.start("diag_mdlog_start");
                    // Wait up to one second for the offline log to report as enabled
                    long startTime = System.currentTimeMillis();
                    // Busy-polls with no sleep for up to 1000 ms. enabled becomes true only if the
                    // property reads "true" within that window, and a timeout is reported as
                    // failure in the bug report result.
                    while (true) {
                        if (System.currentTimeMillis() - startTime < 1000) {
                            if (TextUtils.equals(SystemProperties.get("debug.offline_log.enable", "false"), "true")) {
                                enabled = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    Logger.debug("ChargerCodeHandler", "request message: " + enabled);
                    if (!enabled) {
                        success = false;
                    }
                    BugreportHelper.sendResultToBugReport(context, success, action, intent.getData().getHost());
                } else {
                    BugreportHelper.sendResultToBugReport(context, true, action, intent.getData().getHost());
                }
            }
            // Unlike start, stop sends no result to the bug report; it only broadcasts the secret
            // code when asked.
            if ("stop".equals(action)) {
                if (TextUtils.equals(offlineLogEnable, "true")) {
                    message = context.getString(R.string.charger_log_stopped);
                    LogCollector.scanMediaFile(context, Environment.getExternalStorageDirectory() + "/diag_logs/");
                    SystemProperties.set("debug.offline_log.enable", "false");
                    SystemProperties.set("debug.offline_log.module", "null");
                    SystemService.start("diag_mdlog_stop");
                    SystemProperties.set("debug.sensors.diag_buffer_log", "true");
                }
                // The broadcast goes out even when logging was already off, as long as
                // catchBugreport is true.
                if (catchBugreport) {
                    // Falls back to the application context when the caller passed none.
                    if (context == null) {
                        context = CitApplication.getApp();
                    }
                    // setPackage limits delivery of this broadcast to that single package.
                    Intent bugreportIntent = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://284"));
                    bugreportIntent.setPackage("com.miui.bugreport");
                    context.sendBroadcast(bugreportIntent);
                }
            }
            // message stays empty when the action changed nothing, so the message shown is then
            // empty.
            if (toast) {
                StatusNotifier.notifyStatus(message);
                return;
            }
            return;
        }
        // Without an explicit action the code toggles the current state
        String message;
        // The toggle path sends no bug report result and always shows its message, whatever
        // extra_is_toast says.
        if (TextUtils.equals(offlineLogEnable, "true")) {
            message = context.getString(R.string.charger_log_stopped);
            LogCollector.scanMediaFile(context, Environment.getExternalStorageDirectory() + "/diag_logs/");
            SystemProperties.set("debug.offline_log.enable", "false");
            SystemProperties.set("debug.offline_log.module", "null");
            SystemService.start("diag_mdlog_stop");
            SystemProperties.set("debug.sensors.diag_buffer_log", "true");
        } else {
            message = context.getString(R.string.charger_log_started);
            SystemProperties.set("debug.sensors.diag_buffer_log", "false");
            SystemProperties.set("debug.offline_log.enable", "true");
            SystemProperties.set("debug.offline_log.module", "charger");
            SystemService.start("diag_mdlog_start");
        }
        StatusNotifier.notifyStatus(message);
    }

    /**
     * Follows the same shape as handleChargerLog, but uses module video and shows text through
     * CitForToastActivity instead of StatusNotifier. When the BugreportHelper.isOPlatform flag is
     * set, setXringLogEnabled takes the place of the qc2 property and the diag service calls.
     */
    public void handleVideoLog(Context context, Intent intent) {
        String host = intent.getData().getHost();
        // The toast intent is built up front. It gets its extra text only when the logging state
        // actually changes.
        Intent toastIntent = IntentFactory.create("android.intent.action.MAIN", context, CitForToastActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
        Logger.debug("VideoCodeHandler", "MLOG_MAGIC_NUMBER_VIDEO -->");
        String offlineLogEnable = SystemProperties.get("debug.offline_log.enable", "false");
        if (AppConfig.Holder.INSTANCE.hasAction) {
            String action = intent.getStringExtra(BaseCodeHandler.EXTRA_ACTION);
            Logger.debug("VideoCodeHandler", action);
            boolean toast = intent.getBooleanExtra("extra_is_toast", true);
            boolean catchBugreport = intent.getBooleanExtra("extra_is_catch_284", true);
            if ("start".equals(action)) {
                if (!TextUtils.equals(offlineLogEnable, "true")) {
                    toastIntent.putExtra("extra", context.getString(R.string.video_log_started));
                    SystemProperties.set("debug.offline_log.enable", "true");
                    SystemProperties.set("debug.offline_log.module", "video");
                    if (BugreportHelper.isOPlatform) {
                        setXringLogEnabled(true);
                    } else {
                        SystemProperties.set("vendor.qc2.log.msg", "0x7f");
                        SystemService.start("diag_mdlog_start");
                    }
                    // Wait up to one second for the offline log to report as enabled
                    long startTime = System.currentTimeMillis();
                    boolean success = true;
                    // This is the same one-second busy wait as the charger start. success turns
                    // false only on timeout, and the result goes to the bug report with the action
                    // and host.
                    while (true) {
                        if (System.currentTimeMillis() - startTime < 1000) {
                            if (TextUtils.equals(SystemProperties.get("debug.offline_log.enable", "false"), "true")) {
                                break;
                            }
                        } else {
                            success = false;
                            break;
                        }
                    }
                    Logger.logFlag("request message: ", success, "VideoCodeHandler");
                    BugreportHelper.sendResultToBugReport(context, success, action, host);
                } else {
                    BugreportHelper.sendResultToBugReport(context, true, action, host);
                }
            } else if ("stop".equals(action)) {
                if (TextUtils.equals(offlineLogEnable, "true")) {
                    toastIntent.putExtra("extra", context.getString(R.string.video_log_stopped));
                    LogCollector.scanMediaFile(context, Environment.getExternalStorageDirectory() + "/diag_logs/");
                    SystemProperties.set("debug.offline_log.enable", "false");
                    SystemProperties.set("debug.offline_log.module", "null");
                    if (BugreportHelper.isOPlatform) {
                        setXringLogEnabled(false);
                    } else {
                        SystemProperties.set("vendor.qc2.log.msg", "0");
                        SystemService.start("diag_mdlog_stop");
                    }
                }
                if (catchBugreport) {
                    // The secret-code broadcast is delegated to BugreportHelper here, rather than
                    // built inline as in handleChargerLog.
                    BugreportHelper.sendSecretCodeBroadcast(context);
                }
                BugreportHelper.sendResultToBugReport(context, true, action, host);
            }
            // With toast true the activity starts even when no text was added, for example on a
            // start while logging is already on.
            if (toast) {
                context.startActivity(toastIntent);
                return;
            }
            return;
        }
        // Without an explicit action the code toggles the current state
        if (TextUtils.equals(offlineLogEnable, "true")) {
            toastIntent.putExtra("extra", context.getString(R.string.video_log_stopped));
            LogCollector.scanMediaFile(context, Environment.getExternalStorageDirectory() + "/diag_logs/");
            SystemProperties.set("debug.offline_log.enable", "false");
            SystemProperties.set("debug.offline_log.module", "null");
            if (BugreportHelper.isOPlatform) {
                setXringLogEnabled(false);
            } else {
                SystemProperties.set("vendor.qc2.log.msg", "0");
                SystemService.start("diag_mdlog_stop");
            }
        } else {
            toastIntent.putExtra("extra", context.getString(R.string.video_log_started));
            SystemProperties.set("debug.offline_log.enable", "true");
            SystemProperties.set("debug.offline_log.module", "video");
            if (BugreportHelper.isOPlatform) {
                setXringLogEnabled(true);
            } else {
                SystemProperties.set("vendor.qc2.log.msg", "0x33");
                SystemService.start("diag_mdlog_start");
            }
        }
        context.startActivity(toastIntent);
    }

    /**
     * Writes the text 73738 to the sysfs node, truncating it since append is false. The existence
     * check only logs. FileWriter is still created and throws IOException if the node cannot be
     * opened, and handle prints that exception.
     */
    public void resetBatteryParam() throws IOException {
        File file = new File("/sys/class/qcom-battery/battery_param_reset");
        if (!file.exists()) {
            Logger.debug("ChargerCodeHandler", "echo battery_param_reset fail!");
        }
        FileWriter fileWriter = new FileWriter(file, false);
        try {
            fileWriter.write("73738");
            Logger.debug("ChargerCodeHandler", "echo battery_param_reset 73738!");
            fileWriter.flush();
        } finally {
            // close runs in finally, so the writer is released even if write or flush throws.
            fileWriter.close();
        }
    }

    /**
     * Enabling raises both log tags to DEBUG and sets every bit of the four masks: 16 hex digits
     * for the c2x masks and 8 for the sdk ones. Disabling drops the tags to WARN and sets each
     * mask to 0. Both disableLog and the video paths call this.
     */
    public void setXringLogEnabled(boolean enable) {
        Logger.logFlag("setXringLog enable: ", enable, "VideoCodeHandler");
        if (enable) {
            SystemProperties.set("log.tag.C2X", "DEBUG");
            SystemProperties.set("log.tag.X_VPU", "DEBUG");
            SystemProperties.set("vendor.xring.vpu.c2x.log.infomask", "0xFFFFFFFFFFFFFFFF");
            SystemProperties.set("vendor.xring.vpu.c2x.log.debugmask", "0xFFFFFFFFFFFFFFFF");
            SystemProperties.set("vendor.xring.vpu.sdk.log.infomask", "0xFFFFFFFF");
            SystemProperties.set("vendor.xring.vpu.sdk.log.debugmask", "0xFFFFFFFF");
            return;
        }
        SystemProperties.set("log.tag.C2X", "WARN");
        SystemProperties.set("log.tag.X_VPU", "WARN");
        SystemProperties.set("vendor.xring.vpu.c2x.log.infomask", "0");
        SystemProperties.set("vendor.xring.vpu.c2x.log.debugmask", "0");
        SystemProperties.set("vendor.xring.vpu.sdk.log.infomask", "0");
        SystemProperties.set("vendor.xring.vpu.sdk.log.debugmask", "0");
    }
}
