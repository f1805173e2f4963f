/*
 * Collects and toggles WiFi diagnostic logging when the app receives a secret-code intent whose
 * URI host selects the action. The handle method dispatches by that code, either to a Qualcomm or
 * MediaTek path or to background CatchLogTask work. Each platform path starts or stops logging,
 * shows a toast activity, and hands shell command arrays to tasks posted on the shared background
 * thread handler. The remaining methods are helpers that the paths or other callers use: verbose
 * logging and monitor mode, tracepath, USB diag switching, netstats dumps and reflective HTTP
 * client and URL-check calls.
 */
package com.alravio.catchlog.handle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.SystemProperties;
import android.os.SystemService;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.alravio.catchlog.R;
import com.alravio.catchlog.activity.CitForToastActivity;
import com.alravio.catchlog.manager.ThreadManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.client.HttpClient;

import unnamed.AppConfig;
import unnamed.CameraCodeTask;
import unnamed.CatchLogTask;
import unnamed.CloseCatchLogTask;
import unnamed.CloseWifiSnifferTask;
import unnamed.CommandTask;
import unnamed.BugreportHelper;
import unnamed.ErrorLogger;
import unnamed.HandlerProvider;
import unnamed.IntentFactory;
import unnamed.LogCollector;
import unnamed.Logger;
import unnamed.ModemLogScheduler;
import unnamed.StatusNotifier;
import unnamed.WifiCodeTask;
import unnamed.WifiLogHelper;

public class WifiCodeHandler extends BaseCodeHandler {
    private static final String TAG = "WifiCodeHandler";

    /**
     * Set by handle on each call before any dispatch, and read by the instance method
     * handleMtkLog, so handleMtkLog sees a stale or default value if it is called without going
     * through handle first; the static handleQcomLog reads the config into a local instead.
     */
    public boolean IS_FROM_MIUI = false;

    // Tag ids for which the MIUI WiFi service monitor mode is switched on
    public static final List<Integer> tagIds = Arrays.asList(
            3782,
            7371,
            7449
    );

    @Override
    public void handle(Context context, Intent intent) {
        // This must run before the dispatch below because handleMtkLog branches on this field.
        IS_FROM_MIUI = AppConfig.Holder.INSTANCE.hasAction;
        // The secret code is the URI host; hosts other than the three checked below fall through
        // and nothing happens.
        String scode = intent.getData().getHost();
        if ("9434".equals(scode)) {
            if (BugreportHelper.isQualcomm) {
                handleQcomLog(context, intent);
            } else if (BugreportHelper.isMediaTek) {
                handleMtkLog(context, intent);
            } else if (BugreportHelper.isOPlatform) {
                handleMtkLog(context, intent);
            } else {
                Logger.log(TAG, "unknown platform!!!!");
            }
        } else if ("94343424".equals(scode)) {
            // The two CatchLogTask codes differ only in the trailing argument, 0 or 1.
            ThreadManager.getBgThreadHandler().post(new CatchLogTask(this, context, intent,  0));
        } else if ("94342".equals(scode)) {
            ThreadManager.getBgThreadHandler().post(new CatchLogTask(this, context, intent,  1));
        }
    }

    @Override
    public void disableLog(Context context, boolean status) {
        // A true status means performance mode wants WLAN logs off, so true stops the daemons and
        // false restarts them.
        Logger.logFlag("Performance mode disable wlan logs: ", status, TAG);
        try {
            if (status) {
                WifiLogHelper.stopCnssDiag();
                WifiLogHelper.stopTcpdump();
                // The property is written only after both daemon calls return, so if either
                // throws, the catch below logs it and the property keeps its old value.
                SystemProperties.set("persist.vendor.performance.disable.wlan_logs", "true");
            } else {
                WifiLogHelper.startCnssDiag();
                WifiLogHelper.startTcpdump();
                SystemProperties.set("persist.vendor.performance.disable.wlan_logs", "false");
            }
        } catch (Exception ignore) {
            ErrorLogger.logError("disableLog error: ", ignore, TAG);
        }
    }

    public static void handleQcomLog(Context context, Intent intent) {
        // Static, so it reads the config flag into its own local rather than the instance field.
        String scode = intent.getData().getHost();

        String action = null;
        boolean toast = false;
        boolean catchBugreport = false;

        boolean IS_FROM_MIUI = AppConfig.Holder.INSTANCE.hasAction;

        // The config flag with a "start" action is a complete path of its own that returns early;
        // every other case, including a config flag with any other action, falls through to the
        // collection steps below.
        if (IS_FROM_MIUI) {
            action = intent.getStringExtra("extra_action");
            if (action != null && "start".equals(action)) {
                // The user_enabled flags are recorded only when this call actually started the
                // service, while the status flags below are set every time.
                if (!SystemService.isRunning("vendor.cnss_diag")) {
                    WifiLogHelper.startCnssDiag();
                    WifiLogHelper.setWlanLogEnabled(context, "user_enabled_cnss_diag", true);
                }
                WifiLogHelper.setWlanLogEnabled(context, "wlan_user_cnss_diag_status", true);

                if (!SystemService.isRunning("vendor.tcpdump")) {
                    WifiLogHelper.startTcpdump();
                    WifiLogHelper.setWlanLogEnabled(context, "user_enabled_tcpdump", true);
                }
                WifiLogHelper.setWlanLogEnabled(context, "wlan_user_tcpdump_status", true);
                setVerboseLog(context, true);
                // A missing tag id extra reads as 0, which is not in tagIds, so monitor mode is
                // then left alone.
                if (tagIds.contains(intent.getIntExtra("extra_tagId", 0))) {
                    setMonitorMode(context, 7);
                }

                BugreportHelper.sendResultToBugReport(context, true, action, scode);
                return;
            }
        }
        Intent itStartCitForToastActivity = IntentFactory.create(
                Intent.ACTION_MAIN,
                context,
                CitForToastActivity.class,
                Intent.FLAG_ACTIVITY_NEW_TASK);

        // Both extras default to true when the sender omits them.
        toast = intent.getBooleanExtra("extra_is_toast", true);
        catchBugreport = intent.getBooleanExtra("extra_is_catch_284", true);

        String vendor = "";
        // Devices whose first API level is below 29 keep the vendor name in ro.wlan.vendor, newer
        // ones in ro.hardware.wlan.vendor.
        if (Integer.parseInt(SystemProperties.get("ro.product.first_api_level", "0")) < 29) {
            vendor = SystemProperties.get("ro.wlan.vendor", "");
        } else {
            vendor = SystemProperties.get("ro.hardware.wlan.vendor", "");
        }
        Logger.log(TAG, "vendor = " + vendor);

        Logger.log(TAG, "MLOG_MAGIC_NUMBER_WIFI");
        Logger.log(TAG, "** ifToast: " + toast +  	" ,ifCatchBugreport: " + catchBugreport
                + 	" ,IS_FROM_MIUI:" + IS_FROM_MIUI);

        SystemProperties.set("debug.offline_log.module", "null");
        SystemProperties.set("debug.offline_log.enable", "false");
        itStartCitForToastActivity.putExtra("extra", context.getString(R.string.wifi_connectivity_log_path));
        // The tracepath starts before the vendor check, so it runs even when no log collection
        // task is posted.
        traceRoute();

        // Only a vendor string containing "qcom" posts the collection task; otherwise the method
        // ends after the property writes, the toast extra and the tracepath, and neither the toast
        // activity nor any bugreport is started here.
        if (vendor.contains("qcom")) {
            Calendar c = Calendar.getInstance();
            String pktlogPath = "/proc/ath_pktlog/cld";

            // Calendar.MONTH is zero based, hence the +1, and no field is zero padded, so hour 9,
            // minute 7, second 4 ends the name with "_9-7-4".
            String pktlogFile = "/data/vendor/wlan_logs" + "/wifi" + "-" + c.get(Calendar.YEAR) + "-"
                    + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH)
                    + "_" +c.get(Calendar.HOUR_OF_DAY) + "-" + c.get(Calendar.MINUTE)+ "-" + c.get(Calendar.SECOND);
            Logger.log(TAG, " timestamp:" + pktlogFile);

            String catPktlogCmd[] = {"cat",pktlogPath,">",pktlogFile};
            String mkdirCmd[] = {"mkdir -p","/sdcard/MIUI/debug_log/common/"};
            // The wifi* pattern also matches the pktlog file name built above.
            String clear[] = {"rm -fr /sdcard/MIUI/debug_log/common/wlan_logs /data/vendor/wlan_logs/wifi*"};
            String[] copyCmd = new String[]{
                    "cp -rf",
                    "/data/vendor/wlan_logs",
                    "/sdcard/MIUI/debug_log/common/"
            };
            File ssrDumpFile = new File("/data/vendor/bsplog/wlan/ssr_dump");
            File ramdumpFile = new File("/data/vendor/ramdump");
            // Because of -C, tar changes into /data/vendor/bsplog/wlan first, so the archive holds
            // the ssr_dump directory without the leading path; the File objects are passed
            // alongside so the task can check them.
            String[] ssrDumpCmd = new String[]{
                    "tar -czf",
                    "/sdcard/MIUI/debug_log/common/wlan_logs/wlan_ssr.tgz",
                    "-C /data/vendor/bsplog/wlan ssr_dump"
            };
            String[] ramdumpCmd = new String[]{
                    "tar -czf",
                    "/sdcard/MIUI/debug_log/common/wlan_logs/ramdump.tgz",
                    "-C /data/vendor" + " " + "ramdump"
            };
            // Everything is handed to one background task, which receives the toast intent and
            // flags, so the commands run off the caller's thread.
            ThreadManager.getBgThreadHandler().post(new CloseWifiSnifferTask(
                    mkdirCmd, clear, catPktlogCmd, copyCmd, ssrDumpFile, ssrDumpCmd, ramdumpFile, ramdumpCmd,
                    intent, context, scode, catchBugreport, toast, itStartCitForToastActivity));
        }
    }

    public static void setVerboseLog(Context context, boolean enable) {
        Logger.log("WifiCodeHandler", (enable ? "enable" : "disable") +" WiFi Verbose Log");
        // The global setting is written before the broadcast is sent.
        Settings.Global.putInt(context.getContentResolver(),
        		"catch_wifi_log_in_progress",
                enable ? 1 : 0);

        // The intent is limited to the settings package, so it reaches that package's receiver for
        // the code and is not delivered to this app.
        Intent intent = new Intent(BugreportHelper.secretCodeAction,
                Uri.parse("android_secret_code://" + "94342"));
        intent.setPackage("com.android.settings");
        intent.putExtra("enable", enable);
        context.sendBroadcast(intent);
    }

    public static void traceRoute() {
        // The debug property can replace the default target address.
        String googleIp = SystemProperties.get("debug.catchlog.trace_address", "74.125.39.99");
        // Standard tracepath options: -n skips name lookups, -m 4 caps the probe at four hops and
        // -l 1500 sets the packet length.
        String[] cmdTracepath = new String[]{
                "tracepath",
                "-n",
                "-m 4",
                "-l 1500",
                googleIp
        };
        ThreadManager.getBgThreadHandler().post(new CommandTask(cmdTracepath, 1));
    }

    /**
     * Branches first on the IS_FROM_MIUI field and then on the enhanced-log property, giving four
     * paths; only the two enhanced-log paths post the copy tasks.
     */
    public final void handleMtkLog(Context context, Intent intent) {
        String scode = intent.getData().getHost();
        Logger.log(TAG, "MLOG_MAGIC_NUMBER_WIFI");
        Intent intentCitForToastActivity = IntentFactory.create(
                Intent.ACTION_MAIN,
                context,
                CitForToastActivity.class,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        // The netlog property is compared with "1" to tell whether MediaTek net logging is
        // running; an unset property reads as "Unknown", which counts as not running.
        String netLogProp = SystemProperties.get("vendor.mtklog.netlog.Running", "Unknown");
        boolean mtkFlag = SystemProperties.getInt("persist.vendor.wifienhancelog", 0) == 1;

        if (mtkFlag) {
            Logger.log(TAG, "mtk_enhencelog_flag = true!");
        }

        String action = intent.getStringExtra("extra_action");
        boolean toast = intent.getBooleanExtra("extra_is_toast", true);
        boolean catchBugreport = intent.getBooleanExtra("extra_is_catch_284", true);
        // The tracepath is started before branching, so it also runs on the early-return "start"
        // path.
        traceRoute();

        if (IS_FROM_MIUI) {
            if (mtkFlag) {
                Logger.log(TAG, "IS_FROM_MIUI = true,mtk_enhencelog_flag = true");

                // With enhanced logging on, a "start" action only reports success; any other
                // action goes on to collect.
                if (action != null && "start".equals(action)) {
                    BugreportHelper.sendResultToBugReport(context, true, action, scode);
                    return;
                }
                intentCitForToastActivity.putExtra("extra", context.getString(R.string.wifi_connectivity_log_path));

                String[] mkdirCmd = new String[]{"mkdir -p", "/sdcard/MIUI/debug_log/common/"};
                String[] rmCmd = new String[]{"rm -fr /sdcard/MIUI/debug_log/common/wlan_logs"};
                String[] cpTempCmd = new String[]{"cp -rf", "/data/log_wifi_temp", "/sdcard/MIUI/debug_log/common/wlan_logs/"};
                String[] cpParaCmd = new String[]{"cp -rf", "/data/connsyslog/bootupLog/*", "/sdcard/MIUI/debug_log/common/wlan_logs/"};
                String[] moveCmd = new String[]{"cp -rf", "/data/vendor/wlan_logs", "/sdcard/MIUI/debug_log/common/"};

                ThreadManager.getBgThreadHandler().post(new CloseCatchLogTask(mkdirCmd, rmCmd, cpTempCmd, cpParaCmd, moveCmd,
                        intent, context, scode, catchBugreport, toast, intentCitForToastActivity));
            } else {
                // An action other than "start" or "stop" skips both branches and only the toast
                // check below runs.
                if ("start".equals(action)) {
                    if (TextUtils.equals(netLogProp, "1")) {
                        BugreportHelper.sendResultToBugReport(context, true, action, scode);
                    } else {
                        BugreportHelper.sendAdbCommand(context, "start", 37);
                        ModemLogScheduler.postModemTask(context, action, scode, 11, ThreadManager.getBgThreadHandler());
                    }
                } else if ("stop".equals(action)) {
                    if (TextUtils.equals(netLogProp, "1")) {
                        // Stop scheduling happens only when net logging is running, but the
                        // bugreport broadcast below depends only on the extra.
                        ModemLogScheduler.postModemTask(context, action, scode, 12, HandlerProvider.get(context, "stop", 37, context));
                    }
                    if (catchBugreport) {
                        BugreportHelper.sendSecretCodeBroadcast(context);
                    }
                }
                // On this path the toast intent gets no "extra" text.
                if (toast) {
                    context.startActivity(intentCitForToastActivity);
                }
            }
        } else {
            if (mtkFlag) {
                Logger.log(TAG, "IS_FROM_MIUI = false,mtk_enhencelog_flag = true");
                Logger.log(TAG, "** ifToast: " + toast +  	" ,ifCatchBugreport: " + catchBugreport
                        + 	" ,IS_FROM_MIUI:" + IS_FROM_MIUI
                        +  " ,mtk_enhencelog_flag:" + mtkFlag);

                intentCitForToastActivity.putExtra("extra", context.getString(R.string.wifi_connectivity_log_path));

                String[] mkdirCmd = new String[]{"mkdir -p", "/sdcard/MIUI/debug_log/common/"};
                String[] rmCmd = new String[]{"rm -fr /sdcard/MIUI/debug_log/common/wlan_logs"};
                String[] cpTempCmd = new String[]{"cp -rf", "/data/log_wifi_temp", "/sdcard/MIUI/debug_log/common/wlan_logs/"};
                String[] cpParaCmd = new String[]{"cp -rf", "/data/connsyslog/bootupLog/*", "/sdcard/MIUI/debug_log/common/wlan_logs/"};
                String[] moveCmd = new String[]{"cp -rf", "/data/vendor/wlan_logs", "/sdcard/MIUI/debug_log/common/"};

                // Same copy commands as the config-flag branch, but WifiCodeTask gets neither the
                // original intent nor the code.
                ThreadManager.getBgThreadHandler().post(new WifiCodeTask(mkdirCmd, rmCmd, cpTempCmd, cpParaCmd, moveCmd,
                        catchBugreport, context, toast, intentCitForToastActivity));
            } else {
                // Without the config flag or enhanced logging the code acts as a toggle: a running
                // net log is stopped and its logs collected, otherwise logging is started.
                if (TextUtils.equals(netLogProp, "1")) {
                    BugreportHelper.sendAdbCommand(context, "stop", 37);
                    BugreportHelper.resetDevModeState(context);
                    intentCitForToastActivity.putExtra("extra", "stop dump wlan log to /sdcard/wlan_logs");
                    ThreadManager.getBgThreadHandler().post(CameraCodeTask.COLLECT_WLAN_LOGS);
                } else {
                    intentCitForToastActivity.putExtra("extra", "start dump wlan log to /sdcard/wlan_logs");
                    BugreportHelper.sendAdbCommand(context, "start", 37);
                }
                // On this path the toast activity starts regardless of the extra_is_toast value.
                context.startActivity(intentCitForToastActivity);
            }
        }
    }

    public static int setMonitorMode(Context context, int monitorModules) {
        // -2 is returned whenever the reflective call does not complete, including a failed lookup
        // or a null service, whose getClass call throws and is caught.
        int result = -2;
        try {
            Object miuiWifiSrv = context.getSystemService("MiuiWifiService");
            Class srvClz = miuiWifiSrv.getClass();
            Method setMonitorModeMethod = srvClz.getMethod("setMonitorMode", int.class, int.class);
            // The int result of the service method is unboxed and returned as is; the second
            // argument is fixed at 1800.
            result = (int) setMonitorModeMethod.invoke(miuiWifiSrv, monitorModules, 1800);
        } catch (Exception ignore) {
            Log.e(TAG, "fail to set monitor mode");
        }
        return result;
    }

    public String[] checkUrl(Context context, Class cls, String url) {
        // Only the leading integer of the release string is used; 13 and above load the check from
        // the product partition APK, older releases from the system partition APK.
        int deviceVersion = SystemProperties.getInt("ro.build.version.release", 0);
        try {
            if (deviceVersion >= 13) {
                // The optimized dex output goes to the app-private "Apk" directory, and the parent
                // loader is the one that loaded cls, so the loaded class can resolve the same
                // types.
                DexClassLoader dexe = new DexClassLoader("/product/app/MiuiCit/MiuiCit.apk", context.getDir("Apk", Context.MODE_PRIVATE).getAbsolutePath(), null, cls.getClassLoader());
                Class<?> UrlClazz = dexe.loadClass("com.miui.cit.UrlPermissionCheck");
                // A fresh instance is created on each call through the no-argument constructor,
                // and UrlCheck is called with the URL.
                String[] result = (String[]) UrlClazz.getDeclaredMethod("UrlCheck", new Class[]{String.class}).invoke(UrlClazz.newInstance() ,url);
                return result;
            } else {
                DexClassLoader dexe = new DexClassLoader("/system/app/Cit/Cit.apk", context.getDir("Apk", Context.MODE_PRIVATE).getAbsolutePath(), null, cls.getClassLoader());
                Class<?> UrlClazz = dexe.loadClass("com.miui.cit.UrlPermissionCheck");
                String[] result = (String[]) UrlClazz.getDeclaredMethod("UrlCheck", new Class[]{String.class}).invoke(UrlClazz.newInstance() ,url);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in loading or invoking yields a one-element array rather than null, so
            // callers can index element 0 safely.
            return new String[]{""};
        }
    }

    public final HttpClient createHttpClient(String userAgent) {
        try {
            // The static factory is called through reflection with a null receiver; any checked
            // reflection failure is rethrown unchecked.
            return (HttpClient) AndroidHttpClient.class.getMethod("newInstance", String.class)
                    .invoke(null, userAgent);
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public final void closeHttpClient(HttpClient httpClient) {
        try {
            // getMethod finds only a public close method on the client's runtime class; reflection
            // failures are rethrown unchecked like the factory above.
            httpClient.getClass().getMethod("close").invoke(httpClient);
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public final void switchUsbDiagConfig() {
        Log.d(TAG,"94343424-->DiagSetting.run");
        String usbConfig = SystemProperties.get("sys.usb.config");

        String miuiUsbConfig = "diag,diag_mdm,diag_mdm2,qdss,qdss_mdm,serial_cdev,dpl,rmnet,adb";
        Log.d(TAG, "set usb config for device:" +SystemProperties.get("ro.product.device") +", mode=" +miuiUsbConfig);
        String toastMessage = "";
        // Works as a toggle on the current config: "mtp,adb" has no "diag", so it switches to the
        // diag list, and the next call sees "diag" and switches back to "mtp,adb".
        if (!usbConfig.contains("diag")) {
            Log.d(TAG,"CNSS Diag USB port enable -->");
            try {
                SystemProperties.set("sys.usb.config", miuiUsbConfig);
                // The persistent property is mirrored through a root setprop only when an su
                // binary exists at that path; otherwise only the runtime config changes.
                if ((new File("/system/xbin/su")).exists()) {
                    LogCollector.execRootCommand(TAG, new String[] {"setprop",
                            "persist.vendor.usb.config", miuiUsbConfig}, false);
                }
            } catch (InterruptedException | IOException e) {
                // A failure of the root command is only printed, and the toast text below is still
                // set and shown as if the switch succeeded.
                e.printStackTrace();
            }

            toastMessage="CNSS Diag USB port enable";
        } else {
            Log.d(TAG,"CNSS Diag USB port disable -->");
            try {
                SystemProperties.set("sys.usb.config", "mtp,adb");
                if ((new File("/system/xbin/su")).exists()) {
                    LogCollector.execRootCommand(TAG, new String[] {"setprop",
                            "persist.vendor.usb.config", "mtp,adb"}, false);
                }
            } catch (InterruptedException | IOException e) {
                e.printStackTrace();
            }

            toastMessage="CNSS Diag USB port disable";
        }

        // The message reports which direction was chosen, not whether the property writes took
        // effect.
        StatusNotifier.notifyStatus(toastMessage);
    }

    public static void dumpNetStats() throws InterruptedException, IOException {
        File file = new File("/sdcard/MIUI/debug_log/common/wlan_logs/netStats.txt");
        String[] parseStatsCmd = new String[]{
                "dumpsys", "netstats",
                "--poll"
        };
        String[] parseCmd = new String[]{
                "dumpsys", "netstats",
                "--uid",
                "--checkin",
                ">",
                "/sdcard/MIUI/debug_log/common/wlan_logs/netStats.txt"
        };
        // A missing file is created first; if creation also fails, both dumpsys commands are
        // skipped.
        if (!file.exists() && !file.createNewFile()) {
            Logger.log(TAG, "netStats log file don't exist");
            return;
        }
        LogCollector.execShell(TAG, parseStatsCmd, false);
        // The one-second pause separates the poll above from the dump that reads the statistics
        // into the file.
        Thread.sleep(1000);
        LogCollector.execShell(TAG, parseCmd, true);
    }
}
