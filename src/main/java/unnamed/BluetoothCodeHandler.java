/*
 * Turns Bluetooth diagnostic logging on and off in response to secret-code intents, branching on
 * the intent data host. For host "5959" with logEnabled set, the "extra_action" extra selects
 * start or stop. Start enables snoop, forces a verbose log tag, applies platform log modes,
 * enlarges the logd buffer, restarts the adapter and clears old dumps; stop undoes these and
 * notifies. Without logEnabled, the current btsnoopenable value toggles between a teardown and a
 * confirmation screen. Host "289434" follows the same pattern and also sends wlan0 iwpriv commands
 * or starts btclog services, chosen by WLAN chip and build type. The static fields carry values
 * saved by one call to a later call that restores them.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.SystemService;
import android.text.TextUtils;

import com.alravio.catchlog.R;
import com.alravio.catchlog.activity.CitBluetoothLoggingConfirmActivity;
import com.alravio.catchlog.activity.CitForToastActivity;
import com.alravio.catchlog.handle.BaseCodeHandler;
import com.alravio.catchlog.handle.WifiCodeHandler;
import com.alravio.catchlog.manager.CompateMgr;
import com.alravio.catchlog.manager.ThreadManager;

import java.io.IOException;

public class BluetoothCodeHandler extends BaseCodeHandler {
    /**
     * Value of persist.log.tag.bluetooth saved by an extra-driven start on host "5959" just before
     * the tag is forced to verbose; the matching stop writes it back. Being static, it survives
     * across handler instances within the process, and before any start it holds the empty string
     * set in the static block.
     */
    public static String savedBtLogTag;
    /**
     * Refreshed from AppConfig.Holder.INSTANCE.hasAction at the top of each handle() call; it
     * chooses the extra-driven start/stop path over the property-toggle path for both hosts.
     */
    public boolean logEnabled;
    /**
     * The persist.logd.size value read when the toggle path opens the confirmation screen. The
     * toggle-off teardown writes it back only under the conditions checked there. It stays null
     * until that branch first runs, and the restore check tests for null.
     */
    public static String savedLogdSize;

    /**
     * Empties persist.vendor.service.bdroid.soclog. A failing property write is caught and only
     * logged, so the stop paths that call this continue with their remaining steps.
     */
    public final void clearSocLogProp() {
        try {
            SystemProperties.set("persist.vendor.service.bdroid.soclog", "");
        } catch (Exception e) {
            Logger.debug("BluetoothCodeHandler", "QCOM_PLATFORM audio dump log prop set error...");
        }
    }

    static {
        savedBtLogTag = "";
    }

    /**
     * handle() reassigns logEnabled before it reads it.
     */
    public BluetoothCodeHandler() {
        super();
        this.logEnabled = false;
    }

    /**
     * Only logs the requested flag; no property, service or log state is changed here.
     */
    @Override
    public void disableLog(Context context, boolean disable) {
        Logger.info("BluetoothCodeHandler", "disableLog: " + disable);
    }

    /**
     * Copies Bluetooth logs from /data/misc/bluetooth/logs, the ssrdump directories and
     * /data/misc/bluetooth/logcat into the com.android.bluetooth folder under the shared-storage
     * debug_log tree, in three shell batches. Build.VERSION.RELEASE must parse as a plain integer
     * above 10: "12" proceeds and "10" returns early. "8.1" throws NumberFormatException, which is
     * logged before returning with nothing copied.
     */
    public static void collectBtDetailsLog() {
        Logger.info("BluetoothCodeHandler", "catchBtDetailsLog");
        int release;
        try {
            release = Integer.parseInt(Build.VERSION.RELEASE);
        } catch (NumberFormatException e) {
            Logger.info("BluetoothCodeHandler", "catchBtDetailsLog : " + e);
            return;
        }
        if (release <= 10) {
            return;
        }
        // The first batch deletes and recreates the destination, so files from an earlier
        // collection do not mix with this one.
        LogCollector.runShellWithCallback("BluetoothCodeHandler", "rm -rf /sdcard/MIUI/debug_log/common/com.android.bluetooth/\nmkdir -p /sdcard/MIUI/debug_log/common/com.android.bluetooth/\ncp -rf /data/misc/bluetooth/logs/* /sdcard/MIUI/debug_log/common/com.android.bluetooth/", null);
        LogCollector.runShellWithCallback("BluetoothCodeHandler", "cp -rf /data/vendor/ssrdump /sdcard/MIUI/debug_log/common/com.android.bluetooth/ssrdump\ncp -rf /data/vendor/bsplog/bt/ssr_dump/* /sdcard/MIUI/debug_log/common/com.android.bluetooth/ssrdump", null);
        LogCollector.runShellWithCallback("BluetoothCodeHandler", "mkdir -p /sdcard/MIUI/debug_log/common/com.android.bluetooth/logcat\ncp -rf /data/misc/bluetooth/logcat/* /sdcard/MIUI/debug_log/common/com.android.bluetooth/logcat", null);
        return;
    }

    @Override
    public void handle(Context context, Intent intent) {
        this.logEnabled = AppConfig.Holder.INSTANCE.hasAction;
        String host = intent.getData().getHost();
        // intent.getData() is dereferenced without a null check, so callers must send a data URI;
        // hosts other than "5959" and "289434" fall through and do nothing.
        if ("5959".equals(host)) {
            String dataHost = intent.getData().getHost();
            // Prepared up front, but started only after a stop or teardown, once the
            // bt_log_stopped text has been added as its "extra".
            Intent toastIntent = IntentFactory.create("android.intent.action.MAIN", context, CitForToastActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
            Logger.debug("BluetoothCodeHandler", new StringBuilder("MLOG_MAGIC_NUMBER_BT : ").append(this.logEnabled).toString());
            // Defaults to "false" when unset. Start uses it to decide on an adapter restart; stop
            // and the toggle path use it to decide whether there is anything to undo.
            String snoopEnabled = SystemProperties.get("persist.bluetooth.btsnoopenable", "false");
            if (this.logEnabled) {
                String action = intent.getStringExtra("extra_action");
                String otherModule = intent.getStringExtra("extra_other_moudle");
                String caller = intent.getStringExtra("extra_caller");
                Logger.debug("BluetoothCodeHandler", action + ", otherMoudle: " + otherModule + ", caller: " + caller);
                // Both default to true, so a caller must pass false to suppress the stop toast or
                // the secret-code broadcast respectively.
                boolean isToast = intent.getBooleanExtra("extra_is_toast", true);
                boolean isCatch284 = intent.getBooleanExtra("extra_is_catch_284", true);
                if ("start".equals(action)) {
                    // Read before btsnoopenable is set to true below, so it records whether snoop
                    // was off; only a start that actually turns snoop on restarts the adapter.
                    boolean restartBt = !TextUtils.equals(snoopEnabled, "true");
                    String hardware = SystemProperties.get("ro.boot.hardware", "Unknown");
                    SystemProperties.set("persist.bluetooth.btsnoopenable", "true");
                    // Saved before being overwritten with verbose so the matching stop can restore
                    // it.
                    BluetoothCodeHandler.savedBtLogTag = SystemProperties.get("persist.log.tag.bluetooth", "");
                    SystemProperties.set("persist.log.tag.bluetooth", "verbose");
                    // Start picks the platform from ro.boot.hardware. "qcom" only switches snoop
                    // mode to full. Names starting with "mt", or BugreportHelper.isOPlatform, send
                    // the four adb commands, with full mode set first when isOPlatform. Anything
                    // else is only logged.
                    if (TextUtils.equals(hardware, "qcom")) {
                        SystemProperties.set("persist.bluetooth.btsnooplogmode", "full");
                    } else if (!hardware.startsWith("mt") && !BugreportHelper.isOPlatform) {
                        Logger.debug("BluetoothCodeHandler", "unknown platform!!!!");
                    } else {
                        if (BugreportHelper.isOPlatform) {
                            SystemProperties.set("persist.bluetooth.btsnooplogmode", "full");
                        }
                        // Sent in this order, ending with "start"; the stop branches send the
                        // matching variants with 0, ending with "stop".
                        BugreportHelper.sendAdbCommand(context, "set_stack_log_enabled_1", 64);
                        BugreportHelper.sendAdbCommand(context, "set_btfwlog_level_3", 64);
                        BugreportHelper.sendAdbCommand(context, "switch_taglog", 1);
                        BugreportHelper.sendAdbCommand(context, "start", 97);
                    }
                    // Raises the logd buffer to 8388608 and restarts logd through ctl.start
                    // logd-reinit, skipped on low-RAM devices and when the size already equals
                    // 8388608. An unset property reads as an empty string, which differs, so it is
                    // raised too; e.g. "262144" becomes "8388608" and logd is re-initialised.
                    String logdSize = SystemProperties.get("persist.logd.size");
                    if (!SystemProperties.get("ro.config.low_ram").equals("true") && logdSize != null && !logdSize.equals("8388608")) {
                        SystemProperties.set("persist.logd.size", "8388608");
                        SystemProperties.set("ctl.start", "logd-reinit");
                    }
                    if (restartBt) {
                        // snoop logging only takes effect after the adapter restarts
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        // An enabled adapter is disabled and given one second before enable(); a
                        // disabled one is just enabled, so a fresh start also switches Bluetooth
                        // on. The sleep blocks the calling thread, and after an interrupt is
                        // printed, enable() still follows.
                        if (adapter.isEnabled()) {
                            Logger.debug("BluetoothCodeHandler", "Disable BT for logging");
                            adapter.disable();
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Logger.debug("BluetoothCodeHandler", "Enable BT for logging");
                        adapter.enable();
                    }
                    // Old dumps under /data/debuglogger and debug_log/common are deleted off the
                    // calling thread, with otherModule, action and dataHost handed to DumpTask as
                    // well.
                    ThreadManager.executeOnAsyncThread(new DumpTask("rm -rf /data/debuglogger/*",
                            "rm -rf /sdcard/MIUI/debug_log/common/*", otherModule, context, action, dataHost));
                }
                // A separate if rather than else-if, but an action matches at most one string.
                // Properties are restored only while snoop reads "true". The secret-code broadcast
                // and success report still run when nothing was active, so a stop is always
                // reported as succeeded.
                if ("stop".equals(action)) {
                    if (TextUtils.equals(snoopEnabled, "true")) {
                        // A caller of "internaltest" keeps snoop and its log mode enabled, while
                        // the log tag and the remaining properties are still reset.
                        if (!TextUtils.equals("internaltest", caller)) {
                            SystemProperties.set("persist.bluetooth.btsnoopenable", "false");
                        }
                        SystemProperties.set("persist.log.tag.bluetooth", BluetoothCodeHandler.savedBtLogTag);
                        // otherModule "996996" also passes /diag_logs/ on external storage to
                        // LogCollector.scanMediaFile and starts the diag_mdlog_stop service.
                        if ("996996".equals(otherModule)) {
                            LogCollector.scanMediaFile(context, Environment.getExternalStorageDirectory() + "/diag_logs/");
                            SystemService.start("diag_mdlog_stop");
                            Logger.debug("BluetoothCodeHandler", "stop catch audio log");
                        }
                        // Stop picks the platform from BugreportHelper flags rather than
                        // ro.boot.hardware. isQualcomm turns off a2dp low-latency debug, clears
                        // soclog, disables snoop mode unless the caller is internaltest, and runs
                        // CameraCodeTask.STOP_LOGS_A asynchronously. isMediaTek or isOPlatform
                        // sends the adb commands with 0, resets dev mode and posts
                        // BluetoothLogTask to the background handler.
                        if (BugreportHelper.isQualcomm) {
                            SystemProperties.set("persist.vendor.bt.a2dp.lowlatency.dbg", "false");
                            this.clearSocLogProp();
                            if (!TextUtils.equals("internaltest", caller)) {
                                SystemProperties.set("persist.bluetooth.btsnooplogmode", "disabled");
                            }
                            ThreadManager.executeOnAsyncThread(CameraCodeTask.STOP_LOGS_A);
                        } else if (!BugreportHelper.isMediaTek && !BugreportHelper.isOPlatform) {
                            Logger.debug("BluetoothCodeHandler", "unknown platform!!!!");
                        } else {
                            if (BugreportHelper.isOPlatform) {
                                if (!TextUtils.equals("internaltest", caller)) {
                                    SystemProperties.set("persist.bluetooth.btsnooplogmode", "disabled");
                                }
                                ThreadManager.executeOnAsyncThread(CameraCodeTask.BT_FW_LOG_ECHO);
                                SystemProperties.set("persist.bluetooth.audiodumpenabled", "0");
                            }
                            BugreportHelper.sendAdbCommand(context, "set_stack_log_enabled_0", 64);
                            BugreportHelper.sendAdbCommand(context, "set_btfwlog_level_0", 64);
                            BugreportHelper.sendAdbCommand(context, "switch_taglog", 0);
                            BugreportHelper.sendAdbCommand(context, "stop", 97);
                            BugreportHelper.resetDevModeState(context);
                            // Each call site passes its own int to BluetoothLogTask: 0 here, 1 in
                            // the toggle teardown, and 2 and 3 under host "289434".
                            ThreadManager.getBgThreadHandler().post(new BluetoothLogTask(this, 0));
                        }
                        toastIntent.putExtra("extra", context.getString(R.string.bt_log_stopped));
                        if (isToast) {
                            context.startActivity(toastIntent);
                        }
                    }
                    // Skipped only when extra_is_catch_284 is false; it does not depend on snoop
                    // having been on.
                    if (isCatch284) {
                        BugreportHelper.sendSecretCodeBroadcast(context);
                    }
                    BugreportHelper.sendResultToBugReport(context, true, action, dataHost);
                }
            } else if (TextUtils.equals(snoopEnabled, "true")) {
                // Only the isQualcomm branch uses it, to decide whether
                // CameraCodeTask.COPY_BT_LOGS runs.
                boolean miui = CompateMgr.getCompate("compate_type").isMiui();
                SystemProperties.set("persist.bluetooth.btsnoopenable", "false");
                // The log level is restored from CitBluetoothLoggingConfirmActivity.btLogLevel,
                // not savedBtLogTag, which only the extra-driven start fills.
                SystemProperties.set("persist.log.tag.bluetooth", CitBluetoothLoggingConfirmActivity.btLogLevel);
                // Offline logcat is disabled too; a failure is logged and the platform teardown
                // below still runs.
                try {
                    SystemProperties.set("debug.offline_log.mobile.enable", "false");
                    SystemService.stop("logcatlog");
                } catch (Exception e) {
                    Logger.debug("BluetoothCodeHandler", "offline log prop set error...");
                }

                if (BugreportHelper.isQualcomm) {
                    SystemProperties.set("persist.vendor.bt.a2dp.lowlatency.dbg", "false");
                    SystemProperties.set("persist.bluetooth.btsnooplogmode", "disabled");
                    this.clearSocLogProp();
                    if (miui) {
                        ThreadManager.executeOnAsyncThread(CameraCodeTask.COPY_BT_LOGS);
                    }
                } else if (!BugreportHelper.isMediaTek && !BugreportHelper.isOPlatform) {
                    Logger.debug("BluetoothCodeHandler", "unknown platform!!!!");
                } else {
                    if (BugreportHelper.isOPlatform) {
                        SystemProperties.set("persist.bluetooth.btsnooplogmode", "disabled");
                        ThreadManager.executeOnAsyncThread(CameraCodeTask.BT_FW_LOG_ECHO_2);
                        SystemProperties.set("persist.bluetooth.audiodumpenabled", "0");
                    }

                    BugreportHelper.sendAdbCommand(context, "set_stack_log_enabled_0", 64);
                    BugreportHelper.sendAdbCommand(context, "set_btfwlog_level_0", 64);
                    BugreportHelper.sendAdbCommand(context, "switch_taglog", 0);
                    BugreportHelper.sendAdbCommand(context, "stop", 97);
                    BugreportHelper.resetDevModeState(context);
                    ThreadManager.getBgThreadHandler().post(new BluetoothLogTask(this, 1));
                }
                toastIntent.putExtra("extra", context.getString(R.string.bt_log_stopped));
                BugreportHelper.sendSecretCodeBroadcast(context);
                context.startActivity(toastIntent);

                String logdSize = SystemProperties.get("persist.logd.size");

                // Undoes the enlargement only when the device is not low-RAM, a size was saved,
                // the current size is still 8388608 and the saved size differs. E.g. saved
                // "262144" with current "8388608" gives a restore and logd re-init; saved
                // "8388608", or current "4194304", leaves logd alone.
                if (!SystemProperties.get("ro.config.low_ram").equals("true")
                        && BluetoothCodeHandler.savedLogdSize != null
                        && logdSize != null
                        && logdSize.equals("8388608")
                        && !BluetoothCodeHandler.savedLogdSize.equals(logdSize)) {
                    SystemProperties.set("persist.logd.size", BluetoothCodeHandler.savedLogdSize);
                    SystemProperties.set("ctl.start", "logd-reinit");
                }
            } else {
                // Snoop off: the confirmation activity is opened, the current logd size is stored
                // for the later teardown, and old dumps are cleared on a worker thread through
                // ClearLogsTask.
                Intent confirmationIntent = new Intent(context, CitBluetoothLoggingConfirmActivity.class);
                confirmationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirmationIntent);
                BluetoothCodeHandler.savedLogdSize = SystemProperties.get("persist.logd.size");
                ThreadManager.executeOnAsyncThread(new ClearLogsTask(this,
                    "rm -rf /data/debuglogger/*", "rm -rf /sdcard/MIUI/debug_log/common/*"));
            }
        } else if ("289434".equals(host)) {
            String dataHost = intent.getData().getHost();
            Intent toastIntent = IntentFactory.create("android.intent.action.MAIN", context, CitForToastActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
            Logger.debug("BluetoothCodeHandler", "MLOG_MAGIC_NUMBER_BTC");
            String snoopEnabled = SystemProperties.get("persist.bluetooth.btsnoopenable", "false");
            // Defaults to "Unknow", which can never equal "1", so an unset property means not
            // running. Logging counts as active when either this is "1" or btsnoopenable is
            // "true".
            String hciSnoopRunning = SystemProperties.get("vendor.bthcisnoop.running", "Unknow");
            // The setUnitTestCmd pair differs only in the sixth element, and the dump pair only in
            // the fourth; every start array ends in "1" and its stop counterpart in "0".
            String[] startCmd1 = {"iwpriv", "wlan0", "setUnitTestCmd", "4", "2", "11", "1"};
            String[] startCmd2 = {"iwpriv", "wlan0", "setUnitTestCmd", "4", "2", "12", "1"};
            String[] stopCmd1 = {"iwpriv", "wlan0", "setUnitTestCmd", "4", "2", "11", "0"};
            String[] stopCmd2 = {"iwpriv", "wlan0", "setUnitTestCmd", "4", "2", "12", "0"};
            String[] wcnStartCmd1 = {"iwpriv", "wlan0", "dump", "13", "6", "6", "1"};
            String[] wcnStartCmd2 = {"iwpriv", "wlan0", "dump", "2", "6", "6", "1"};
            String[] wcnStopCmd1 = {"iwpriv", "wlan0", "dump", "13", "6", "6", "0"};
            String[] wcnStopCmd2 = {"iwpriv", "wlan0", "dump", "2", "6", "6", "0"};
            String wlanChip;
            // A first_api_level below 29 reads ro.wlan.chip, otherwise ro.hardware.wlan.chip; e.g.
            // 28 uses ro.wlan.chip and 30 the other name. The property defaults to "0" when unset;
            // a non-numeric value makes parseInt throw NumberFormatException out of handle().
            if (Integer.parseInt(SystemProperties.get("ro.product.first_api_level", "0")) < 29) {
                wlanChip = SystemProperties.get("ro.wlan.chip", "");
            } else {
                wlanChip = SystemProperties.get("ro.hardware.wlan.chip", "");
            }
            // user builds use the btclog services instead of iwpriv
            int userBuild = 0;
            // An absent ro.debuggable reads as 0 and so is also treated as a user build.
            if (SystemProperties.getInt("ro.debuggable", 0) == 0) {
                userBuild = 1;
            }
            if (userBuild != 0) {
                Logger.debug("BluetoothCodeHandler", "btc_log_flag = true, user builds !");
            }
            if (this.logEnabled) {
                String action = intent.getStringExtra("extra_action");
                Logger.debug("BluetoothCodeHandler", action);
                boolean isToast = intent.getBooleanExtra("extra_is_toast", true);
                Logger.debug("BluetoothCodeHandler", "IS_FROM_MIUI = TRUE");
                // Start acts only when neither snoop indicator is active, and reports success to
                // the bug report either way; it does not set any snoop property itself.
                if ("start".equals(action)) {
                    if (!TextUtils.equals(snoopEnabled, "true") && !TextUtils.equals(hciSnoopRunning, "1")) {
                        Intent confirmIntent = new Intent(context, CitBluetoothLoggingConfirmActivity.class);
                        // The chip test comes first: a name containing "WCN" uses the dump
                        // commands even on user builds. Otherwise user builds start the btclog
                        // services and debuggable builds send setUnitTestCmd. Each command is
                        // followed by a 500 ms sleep on the calling thread.
                        if (wlanChip.contains("WCN")) {
                            try {
                                LogCollector.execShell("BluetoothCodeHandler", wcnStartCmd1, true);
                                SystemClock.sleep(500L);
                                LogCollector.execShell("BluetoothCodeHandler", wcnStartCmd2, true);
                                SystemClock.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if (userBuild != 0) {
                            SystemService.start("startbtclog_info");
                            SystemClock.sleep(500L);
                            SystemService.start("startbtclog_msg");
                            SystemClock.sleep(500L);
                        } else {
                            try {
                                LogCollector.execShell("BluetoothCodeHandler", startCmd1, true);
                                SystemClock.sleep(500L);
                                LogCollector.execShell("BluetoothCodeHandler", startCmd2, true);
                                SystemClock.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        confirmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(confirmIntent);
                        Logger.info("BluetoothCodeHandler", "btwrong");
                        BugreportHelper.sendResultToBugReport(context, true, action, dataHost);
                    } else {
                        BugreportHelper.sendResultToBugReport(context, true, action, dataHost);
                    }
                }
                // Properties are reset only while logging is active, but the wlan0 or btclog stop
                // commands, WifiCodeHandler.handleQcomLog and the success report run for every
                // stop action.
                if ("stop".equals(action)) {
                    if (TextUtils.equals(snoopEnabled, "true") || TextUtils.equals(hciSnoopRunning, "1")) {
                        // Here isQualcomm resets all snoop properties with no internaltest
                        // exception and starts no asynchronous task.
                        if (BugreportHelper.isQualcomm) {
                            SystemProperties.set("persist.bluetooth.btsnoopenable", "false");
                            SystemProperties.set("persist.bluetooth.btsnooplogmode", "disabled");
                            SystemProperties.set("persist.vendor.bt.a2dp.lowlatency.dbg", "false");
                            this.clearSocLogProp();
                        } else if (!BugreportHelper.isMediaTek && !BugreportHelper.isOPlatform) {
                            Logger.debug("BluetoothCodeHandler", "unknown platform!!!!");
                        } else {
                            if (BugreportHelper.isOPlatform) {
                                SystemProperties.set("persist.bluetooth.btsnooplogmode", "disabled");
                                ThreadManager.executeOnAsyncThread(CameraCodeTask.BT_FW_LOG_ECHO_3);
                                SystemProperties.set("persist.bluetooth.audiodumpenabled", "0");
                            }
                            // The handler comes from HandlerProvider.get rather than the
                            // ThreadManager background handler used under host "5959".
                            HandlerProvider.get(context, "stop", 64, context).post(new BluetoothLogTask(this, 2));
                        }
                        toastIntent.putExtra("extra", context.getString(R.string.bt_log_stopped));
                        if (isToast) {
                            context.startActivity(toastIntent);
                        }
                    }
                    if (wlanChip.contains("WCN")) {
                        try {
                            LogCollector.execShell("BluetoothCodeHandler", wcnStopCmd1, true);
                            SystemClock.sleep(500L);
                            LogCollector.execShell("BluetoothCodeHandler", wcnStopCmd2, true);
                            SystemClock.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (userBuild != 0) {
                        SystemService.start("stopbtclog_info");
                        SystemClock.sleep(500L);
                        SystemService.start("stopbtclog_msg");
                        SystemClock.sleep(500L);
                    } else {
                        try {
                            LogCollector.execShell("BluetoothCodeHandler", stopCmd1, true);
                            SystemClock.sleep(500L);
                            LogCollector.execShell("BluetoothCodeHandler", stopCmd2, true);
                            SystemClock.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    WifiCodeHandler.handleQcomLog(context, intent);
                    BugreportHelper.sendResultToBugReport(context, true, action, dataHost);
                }
            } else {
                // Toggle form: logging off runs the start commands and opens the confirmation
                // screen; logging on runs the platform teardown, shows the stopped toast and sends
                // the stop commands.
                Logger.debug("BluetoothCodeHandler", "IS_FROM_MIUI = FALSE");
                if (!TextUtils.equals(snoopEnabled, "true") && !TextUtils.equals(hciSnoopRunning, "1")) {
                    Intent confirmIntent = new Intent(context, CitBluetoothLoggingConfirmActivity.class);
                    confirmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Logger.debug("BluetoothCodeHandler", "bt_should_logging  == 0");
                    if (wlanChip.contains("WCN")) {
                        try {
                            LogCollector.execShell("BluetoothCodeHandler", wcnStartCmd1, true);
                            SystemClock.sleep(500L);
                            LogCollector.execShell("BluetoothCodeHandler", wcnStartCmd2, true);
                            SystemClock.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (userBuild != 0) {
                        SystemService.start("startbtclog_info");
                        SystemClock.sleep(500L);
                        SystemService.start("startbtclog_msg");
                        SystemClock.sleep(500L);
                    } else {
                        try {
                            LogCollector.execShell("BluetoothCodeHandler", startCmd1, true);
                            SystemClock.sleep(500L);
                            LogCollector.execShell("BluetoothCodeHandler", startCmd2, true);
                            SystemClock.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Started only after both commands and their one second of sleeps have
                    // finished.
                    context.startActivity(confirmIntent);
                    Logger.info("BluetoothCodeHandler", "btwrong");
                } else {
                    Logger.debug("BluetoothCodeHandler", "bt_should_logging  == 1");
                    if (BugreportHelper.isQualcomm) {
                        SystemProperties.set("persist.bluetooth.btsnoopenable", "false");
                        SystemProperties.set("persist.bluetooth.btsnooplogmode", "disabled");
                        SystemProperties.set("persist.vendor.bt.a2dp.lowlatency.dbg", "false");
                        this.clearSocLogProp();
                        ThreadManager.executeOnAsyncThread(CameraCodeTask.STOP_LOGS_B);
                    } else if (!BugreportHelper.isMediaTek && !BugreportHelper.isOPlatform) {
                        Logger.debug("BluetoothCodeHandler", "unknown platform!!!!");
                    } else {
                        if (BugreportHelper.isOPlatform) {
                            SystemProperties.set("persist.bluetooth.btsnooplogmode", "disabled");
                            ThreadManager.executeOnAsyncThread(CameraCodeTask.STOP_LOGS_C);
                            SystemProperties.set("persist.bluetooth.audiodumpenabled", "0");
                        }
                        HandlerProvider.get(context, "stop", 64, context).post(new BluetoothLogTask(this, 3));
                    }
                    toastIntent.putExtra("extra", context.getString(R.string.bt_log_stopped));
                    // Shown unconditionally here, since this form reads no extra_is_toast.
                    context.startActivity(toastIntent);
                    if (wlanChip.contains("WCN")) {
                        try {
                            LogCollector.execShell("BluetoothCodeHandler", wcnStopCmd1, true);
                            SystemClock.sleep(500L);
                            LogCollector.execShell("BluetoothCodeHandler", wcnStopCmd2, true);
                            SystemClock.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (userBuild != 0) {
                        SystemService.start("stopbtclog_info");
                        SystemClock.sleep(500L);
                        SystemService.start("stopbtclog_msg");
                        SystemClock.sleep(500L);
                    } else {
                        try {
                            LogCollector.execShell("BluetoothCodeHandler", stopCmd1, true);
                            SystemClock.sleep(500L);
                            LogCollector.execShell("BluetoothCodeHandler", stopCmd2, true);
                            SystemClock.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Called with the same intent, after the Bluetooth stop commands.
                    WifiCodeHandler.handleQcomLog(context, intent);
                }
            }
        }
    }
}
