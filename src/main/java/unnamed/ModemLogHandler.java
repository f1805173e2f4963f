/*
 * Reacts to intents whose data URI host is a numeric code, and mostly drives modem diagnostic
 * logging through system properties, init services, shell commands and broadcasts. handle reads
 * the host and dispatches: it opens the offline log screen, posts a background task, runs a root
 * command with a panic notice, toggles a lab-test flag in both a property and a modem NV item, or
 * calls handleCatchLog. handleCatchLog starts or stops modem logging, branching on FEATURE_TYPE,
 * on AppConfig.hasAction and on the platform flags in BugreportHelper. The instance keeps the log
 * folder chosen at construction, the after-V message flag and the time of the last accepted 995995
 * request.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.SystemProperties;
import android.os.SystemService;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alravio.catchlog.R;
import com.alravio.catchlog.activity.CitForToastActivity;
import com.alravio.catchlog.handle.BaseCodeHandler;
import com.alravio.catchlog.manager.ThreadManager;
import com.alravio.catchlog.modem.ModemOfflineLogOperationActivity;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.HttpClient;

/**
 * Its fields are public and are read again on every handleCatchLog call, so one instance carries
 * them between intents.
 */
public class ModemLogHandler extends BaseCodeHandler {
    /**
     * Folder named in the toast text and used as the copy target for tcpdump files; the Qualcomm
     * stop paths also pick the media-scan folder by checking whether this path contains the
     * new-location segment.
     */
    public String logPath;
    /**
     * Set together with logPath in the constructor and never changed after, so it always agrees
     * with which folder logPath holds.
     */
    public boolean useNewLocation;
    /**
     * Recomputed at the start of every handleCatchLog call; a stop message uses the after-V text
     * only when this and useNewLocation are both true.
     */
    public boolean dumpAfterV;
    /**
     * Wall-clock time in milliseconds of the last accepted 995995 request; zero means none yet, so
     * the first request always passes the three-second check.
     */
    public long lastRequestTime;

    /**
     * The folder is fixed once from persist.logd.diag.newlocation: only the exact value "1"
     * selects the newer folder, and an unset or other value falls through to the older one.
     */
    public ModemLogHandler() {
        this.logPath = null;
        this.useNewLocation = false;
        this.dumpAfterV = false;
        this.lastRequestTime = 0;
        if ("1".equals(SystemProperties.get("persist.logd.diag.newlocation", ""))) {
            this.logPath = "/sdcard/Acme/diag_logs";
            this.useNewLocation = true;
            // Returning early keeps the fallback assignments below from overwriting the
            // new-location choice.
            return;
        }
        this.logPath = "/sdcard/diag_logs";
        this.useNewLocation = false;
    }

    /**
     * Calls close() through reflection, so the static type only needs to be an HttpClient; a
     * failure from close itself arrives as an InvocationTargetException and, like a missing or
     * inaccessible method, is rethrown unchecked.
     */
    public static void closeHttpClient(HttpClient httpClient) {
        try {
            httpClient.getClass().getMethod("close", new Class[0]).invoke(httpClient, new Object[0]);
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deliberately empty, so a call through the base handler type has no effect for modem logging.
     */
    @Override
    public void disableLog(Context context, boolean isDisableLog) {
    }

    /**
     * Dispatches on the URI host alone; intent.getData() must be non-null or the first line
     * throws, and a host matching none of the codes below is silently ignored.
     */
    @Override
    public void handle(Context context, Intent intent) {
        // The host is compared with exact string equality, so a code carrying extra characters
        // matches no branch.
        String host = intent.getData().getHost();
        if ("9959953".equals(host)) {
            Logger.debug("ModemCodeHandler", "will start ==> ModemOffLineLogOperotion Activity");
            Intent offlineLogIntent = new Intent(context, ModemOfflineLogOperationActivity.class);
            offlineLogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(offlineLogIntent);
        } else if ("717717".equals(host)) {
            // The work for this code runs on the shared background thread, so handle returns
            // before it finishes.
            ThreadManager.getBgThreadHandler().post(new BackgroundTask(this, context, intent));
        } else if ("27284".equals(host)) {
            Logger.error("ModemCodeHandler", "MODEMDUMP_MAGIC_NUMBER Modem Panic!");
            // The notice activity is started before the root command, so the message can appear
            // even if the command then fails.
            Intent toastIntent = new Intent("android.intent.action.MAIN");
            toastIntent.setClass(context, CitForToastActivity.class);
            toastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            toastIntent.putExtra("extra", "It will trigger modem panic. find ramdump from /sdcard/ramdump!!!");
            context.startActivity(toastIntent);
            try {
                // The final false argument is passed through to LogCollector.execRootCommand; both
                // checked failures are only printed, so the caller never learns whether the
                // command ran.
                LogCollector.execRootCommand("ModemCodeHandler", new String[]{"/data/qmi-framework-tests/qmi_acme_id_test", "read", "9999", "0"}, false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        } else if ("995995".equals(host) || "9959951".equals(host) || "9959952".equals(host)) {
            // Logging is refused only when all five properties match the listed values; each
            // default equals its compared value, so a property that is unset also counts as
            // matching.
            if ("diting".equals(SystemProperties.get("ro.product.device", "diting")) && "JP".equals(SystemProperties.get("ro.boot.hwc", "JP")) && "diting_jp_sb_global".equals(SystemProperties.get("ro.product.mod_device", "diting_jp_sb_global")) && "user".equals(SystemProperties.get("ro.build.type", "user")) && "0".equals(SystemProperties.get("ro.debuggable", "0"))) {
                Logger.error("ModemCodeHandler", "L12U JP Examplecarrier user version don't support catch modem log!");
                return;
            }
            handleCatchLog(context, intent);
        } else if ("5228378".equals(host)) {
            String labtestFlag = SystemProperties.get("persist.sys.labtest_flag");
            String stableBuild = SystemProperties.get("ro.cit.stablebuild");
            Logger.debug("ModemCodeHandler", "latest old flag:" + labtestFlag);
            try {
                if (TextUtils.equals(stableBuild, "true")) {
                    // On a stable build the property and the NV item are both cleared, but no
                    // toast is shown and the mbn service is not restarted.
                    SystemProperties.set("persist.sys.labtest_flag", "false");
                    writeLabtestNvFlag(false);
                } else if (TextUtils.equals(labtestFlag, "true")) {
                    SystemProperties.set("persist.sys.labtest_flag", "false");
                    writeLabtestNvFlag(false);
                    Logger.debug("ModemCodeHandler", "setModemLabtestFlag: false");
                    Toast.makeText(context, "labtest_flag is disabled now!", Toast.LENGTH_LONG).show();
                    // Only the true-to-false transition resets persist.vendor.radio.mbn to auto
                    // and starts mmbn-daemon; turning the flag on leaves them untouched.
                    SystemProperties.set("persist.vendor.radio.mbn", "auto");
                    SystemService.start("mmbn-daemon");
                } else {
                    SystemProperties.set("persist.sys.labtest_flag", "true");
                    writeLabtestNvFlag(true);
                    Logger.debug("ModemCodeHandler", "setModemLabtestFlag: true");
                    Toast.makeText(context, "labtest_flag is enabled now!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e2) {
                Logger.error("ModemCodeHandler", "LABTEST_SWITCH ERRO", e2);
            }
        }
    }

    /**
     * Returns whatever UrlCheck returns for the URL; on any failure, including a missing APK,
     * class or method, it prints the trace and returns a one-element array holding an empty string
     * instead of null.
     */
    public final String[] checkUrlPermission(Context context, Class cls, String url) {
        // An unset release property reads as the default 0 and so selects the older APK path
        // below.
        int release = SystemProperties.getInt("ro.build.version.release", 0);
        try {
            if (release >= 13) {
                // The optimized-dex output goes to the app-private "Apk" directory, and the parent
                // loader comes from cls so that shared types resolve the same way on both sides.
                Class loadClass = new DexClassLoader("/product/app/MiuiCit/MiuiCit.apk", context.getDir("Apk", Context.MODE_PRIVATE).getAbsolutePath(), null, cls.getClassLoader()).loadClass("com.miui.cit.UrlPermissionCheck");
                // A fresh instance is created on every call through the no-argument constructor,
                // and the result is cast to String[].
                return (String[]) loadClass.getDeclaredMethod("UrlCheck", new Class[]{String.class}).invoke(loadClass.newInstance(), new Object[]{url});
            }
            Class loadClass2 = new DexClassLoader("/system/app/Cit/Cit.apk", context.getDir("Apk", Context.MODE_PRIVATE).getAbsolutePath(), null, cls.getClassLoader()).loadClass("com.miui.cit.UrlPermissionCheck");
            return (String[]) loadClass2.getDeclaredMethod("UrlCheck", new Class[]{String.class}).invoke(loadClass2.newInstance(), new Object[]{url});
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{""};
        }
    }

    /**
     * Toggles the diag USB function: a current config that contains "diag" is replaced with
     * mtp,adb, and any other config is replaced with the diag set chosen for this device, then the
     * resulting status is announced.
     */
    public final void configureDiagUsb() {
        Log.d("ModemCodeHandler", "717717-->DiagSetting.run");
        String usbConfig = SystemProperties.get("sys.usb.config");
        String device = SystemProperties.get("ro.product.device");
        // Devices named in neither list below keep this default diag composition.
        String diagConfig = "diag,serial_cdev,rmnet,dpl,qdss,adb";
        // Devices in this list get the composition that also exposes the diag_mdm and qdss_mdm
        // functions.
        if (device.equals("andromeda") || device.equals("crux") || device.equals("lmi") || device.equals("lmipro") || device.equals("lmiin") || device.equals("lmiinpro") || device.equals("cmi") || device.equals("umi") || device.equals("cas") || device.equals("apollo") || device.equals("alioth") || device.equals("aliothin") || device.equals("thyme") || device.equals("enuma") || device.equals("psyche") || device.equals("poussin") || device.equals("munch")) {
            diagConfig = "diag,diag_mdm,qdss,qdss_mdm,serial_cdev,dpl,rmnet,adb";
        } else if (!(device.equals("hercules") || device.equals("cepheus") || device.equals("raphael") || device.equals("raphaelin") || device.equals("star") || device.equals("mars") || device.equals("venus") || device.equals("cetus") || device.equals("haydn") || device.equals("haydnin") || device.equals("renoir") || device.equals("odin") || device.equals("lisa") || device.equals("mona"))
                && (device.equals("sheng") || device.equals("muyu") || device.equals("uke") || device.equals("yupei") || device.equals("piano"))) {
            // The second list never names a device from the third, so in practice every device in
            // the third list gets this minimal diag,adb set.
            diagConfig = "diag,adb";
        }
        Log.d("ModemCodeHandler", "set usb config for device:" + device);
        String status;
        // A substring test, so any config that already includes diag counts as enabled and this
        // call turns it off.
        if (usbConfig.contains("diag")) {
            Log.d("ModemCodeHandler", "Diag USB port disable -->");
            try {
                SystemProperties.set("sys.usb.config", "mtp,adb");
                // The persist.vendor.usb.config property is written through a root setprop only
                // when a su binary exists at this path; otherwise only the runtime sys.usb.config
                // is changed.
                if (new File("/system/xbin/su").exists()) {
                    LogCollector.execRootCommand("ModemCodeHandler", new String[]{"setprop", "persist.vendor.usb.config", "mtp,adb"}, false);
                }
            } catch (InterruptedException | IOException e) {
                // Failures are only printed, and the status message below is still sent as if the
                // change had worked.
                e.printStackTrace();
            }
            status = "Diag USB port disable";
        } else {
            Log.d("ModemCodeHandler", "Diag USB port enable -->");
            try {
                SystemProperties.set("sys.usb.config", diagConfig);
                if (new File("/system/xbin/su").exists()) {
                    LogCollector.execRootCommand("ModemCodeHandler", new String[]{"setprop", "persist.vendor.usb.config", diagConfig}, false);
                }
            } catch (InterruptedException | IOException e) {
                e.printStackTrace();
            }
            status = "Diag USB port enable";
        }
        StatusNotifier.notifyStatus(status);
    }

    /**
     * Mirrors the lab-test flag into modem NV item 6859 through the hidden nvReadItem and
     * nvWriteItem methods, found by reflection so the code still loads where they do not exist.
     */
    public final void writeLabtestNvFlag(boolean enabled) {
        TelephonyManager telephonyManager = TelephonyManager.getDefault();
        // Without a default TelephonyManager the NV item is left unchanged and the property set by
        // the caller is the only record of the flag.
        if (telephonyManager == null) {
            return;
        }
        Method writeMethod = null;
        Method readMethod = null;
        try {
            readMethod = telephonyManager.getClass().getMethod("nvReadItem", new Class[]{Integer.TYPE});
            // Both lookups share one try, so if nvReadItem is missing writeMethod stays null as
            // well and the whole update is skipped.
            writeMethod = telephonyManager.getClass().getMethod("nvWriteItem", new Class[]{Integer.TYPE, String.class});
        } catch (Exception unused) {
            Log.e("ModemCodeHandler", "doesn't exist this method: nvReadItem");
        }
        if (readMethod != null && writeMethod != null) {
            String item;
            try {
                item = (String) readMethod.invoke(telephonyManager, new Object[]{Integer.valueOf(6859)});
            } catch (Exception e) {
                Log.e("ModemCodeHandler", "mReadItem error: " + e);
                // A failed read becomes an empty string, which has no separators, so the index
                // search below finds nothing and no write is attempted.
                item = "";
            }
            Log.d("ModemCodeHandler", "mReadItem: " + item);
            // Locate the 6th and 7th ';' separators; the flag is the field between them.
            int start;
            int end;
            if (item != null) {
                int count = 0;
                start = -1;
                while (true) {
                    // Each pass searches from just after the previous separator, and start is the
                    // position one before the next search, so after the seventh pass start holds
                    // the sixth ';' and end the seventh.
                    end = item.indexOf(';', start + 1);
                    count++;
                    // With fewer than seven separators the search returns -1 before count reaches
                    // 7, so end ends as -1 and the write below is skipped.
                    if (end == -1 || count >= 7) {
                        break;
                    }
                    start = end;
                }
            } else {
                start = -1;
                end = -1;
            }
            // Only the single field between the sixth and seventh ';' is replaced. For
            // "a;b;c;d;e;f;0;g" the separators sit at 1,3,5,7,9,11,13, so start is 11 and end is
            // 13, and enabling gives "a;b;c;d;e;f;" + "1" + ";g".
            if (item != null && end != -1 && start != -1 && end > start) {
                // The arguments are the text through the sixth ';', the new digit, and the rest
                // starting at the seventh ';', so every other field is written back as read.
                String newItem = FilePathUtil.concat(item.substring(0, start + 1), enabled ? "1" : "0", item.substring(end));
                Log.d("ModemCodeHandler", "mWriteItem: " + newItem);
                try {
                    // Write failures are logged and dropped, so the caller cannot tell whether the
                    // NV item changed.
                    writeMethod.invoke(telephonyManager, new Object[]{Integer.valueOf(6859), newItem});
                } catch (Exception e2) {
                    Log.e("ModemCodeHandler", "mWriteMethod error: " + e2);
                }
            } else {
                Log.d("ModemCodeHandler", "mReadItem is NULL, cannot find the right index");
            }
        }
    }

    /**
     * Starts, stops or archives modem logs. FEATURE_TYPE values 1 to 5 are handled first and
     * return early; any other value, including a missing extra read as -1, falls through to the
     * start/stop handling chosen by AppConfig.hasAction.
     */
    public final void handleCatchLog(Context context, Intent intent) {
        String host = intent.getData().getHost();
        boolean hasStopAfterVString = false;
        try {
            // getIdentifier returns 0 when no such string exists, and getString(0) throws
            // NotFoundException, so the flag stays false unless the resource is present.
            context.getResources().getString(context.getResources().getIdentifier("catch_log_stop_dump_moderm_log_after_v", "string", context.getPackageName()));
            hasStopAfterVString = true;
        } catch (Resources.NotFoundException unused) {
        }
        this.dumpAfterV = hasStopAfterVString;
        // The notice intent is built up front and filled in by the branches below; it is started
        // only where a toast is wanted.
        Intent toastIntent = IntentFactory.create("android.intent.action.MAIN", context, CitForToastActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
        Logger.debug("ModemCodeHandler", "MLOG_MAGIC_NUMBER_MODEM host=" + host);
        if ("995995".equals(host)) {
            // Only 995995 is debounced. A request at 10000 ms sets lastRequestTime; one at 12000
            // ms is skipped (2000 < 3000) without updating it, so one at 13500 ms is accepted.
            if (System.currentTimeMillis() - this.lastRequestTime < 3000) {
                Logger.debug("ModemCodeHandler", "Skip Googledialer repeat input in 3s");
                return;
            }
            this.lastRequestTime = System.currentTimeMillis();
        }
        int featureType = intent.getIntExtra("FEATURE_TYPE", -1);
        Logger.debug("ModemCodeHandler", "catchlog debug:FEATURE_TYPE=" + featureType);
        if (featureType == 1) {
            ModemLogController.Holder.INSTANCE.startModemLog();
            return;
        }
        if (featureType == 2) {
            ModemLogController.Holder.INSTANCE.stopModemLog();
            return;
        }
        // The location is used only when isInLogDir accepts it; a missing or escaping location
        // makes this a silent no-op.
        if (featureType == 3) {
            String location = intent.getStringExtra("LOG_LOCATION");
            if (location != null && isInLogDir(location)) {
                ModemLogController.Holder.INSTANCE.startModemLogInDir(location);
            }
            return;
        }
        // Stops logging, archives the named log folder into the ramdump folder together with a
        // property dump and a text file holding the failure reason, then deletes the folder; both
        // extras are required.
        if (featureType == 4) {
            String location = intent.getStringExtra("LOG_LOCATION");
            String testType = intent.getStringExtra("TEST_TYPE");
            if (location != null && testType != null && isInLogDir(location)) {
                ModemLogController controller = ModemLogController.Holder.INSTANCE;
                Log.d(controller.tag, "stopCatchLog");
                try {
                    // The logger is stopped and its properties cleared before archiving, so the
                    // folder is not being written while tar reads it.
                    SystemService.start("diag_mdlog_stop");
                    SystemProperties.set("persist.logd.diag.test", "");
                    SystemProperties.set("debug.offline_log.enable", "false");
                    if ("1".equals(SystemProperties.get("persist.logd.diag.newlocation", ""))) {
                        // Mode 511 is octal 0777; the ramdump folder is created first so the
                        // redirections below have a target.
                        LogCollector.mkdirsWithPermissions(new File("/sdcard/Acme/ramdump"), 511, -1, -1);
                        // Every path and the reason text go through shellQuote, so spaces or
                        // quotes in LOG_LOCATION or TEST_TYPE stay single shell words.
                        LogCollector.execShell(controller.tag, new String[]{"tar -czvf " + shellQuote("/sdcard/Acme/ramdump/ramdump_modem_" + location + ".tgz") + " " + shellQuote(controller.logDir + "/" + location)}, true);
                        LogCollector.execShell(controller.tag, new String[]{"getprop > " + shellQuote("/sdcard/Acme/ramdump/ramdump_modem_" + location + "_props.txt")}, true);
                        LogCollector.execShell(controller.tag, new String[]{"echo " + shellQuote("modem subsystem failure reason: " + testType) + " > " + shellQuote("/sdcard/Acme/ramdump/ramdump_modem_" + location + "_dmesg.log")}, true);
                    } else {
                        LogCollector.mkdirsWithPermissions(new File("/sdcard/ramdump"), 511, -1, -1);
                        // This archive reads from the fixed older log folder rather than
                        // controller.logDir, although the removal below still uses
                        // controller.logDir.
                        LogCollector.execShell(controller.tag, new String[]{"tar -czvf " + shellQuote("/sdcard/ramdump/ramdump_modem_" + location + ".tgz") + " " + shellQuote("/sdcard/diag_logs/" + location)}, true);
                        LogCollector.execShell(controller.tag, new String[]{"getprop > " + shellQuote("/sdcard/ramdump/ramdump_modem_" + location + "_props.txt")}, true);
                        LogCollector.execShell(controller.tag, new String[]{"echo " + shellQuote("modem subsystem failure reason: " + testType) + " > " + shellQuote("/sdcard/ramdump/ramdump_modem_" + location + "_dmesg.log")}, true);
                    }
                    // Removal runs after all three archive commands; a failure thrown earlier
                    // skips it through the catch and leaves the folder in place.
                    LogCollector.execShell(controller.tag, new String[]{"rm -rf " + shellQuote(controller.logDir + "/" + location)}, true);
                    Log.d(controller.tag, "stopCatchLog: finish");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // Prepares a per-location folder and the path for bugreport.zip inside it, then hands the
        // controller, that path, the context and an intent carrying TEST_TYPE to DeferredTask on
        // the async executor.
        if (featureType == 5) {
            String location = intent.getStringExtra("LOG_LOCATION");
            String testType = intent.getStringExtra("TEST_TYPE");
            if (location != null && testType != null && isInLogDir(location)) {
                ModemLogController controller = ModemLogController.Holder.INSTANCE;
                Log.d(controller.tag, "startCatchLogWithBugreport");
                LogCollector.mkdirsWithPermissions(new File(controller.logDir + "/" + location), 511, -1, -1);
                String bugreportPath = controller.logDir + "/" + location + "/bugreport.zip";
                Intent apLogOffIntent = new Intent("com.android.phone.intent.action.receive_ap_log_off");
                apLogOffIntent.putExtra("TEST_TYPE", testType);
                ThreadManager.executeOnAsyncThread(new DeferredTask(controller, bugreportPath, context, apLogOffIntent));
            }
            return;
        }
        // The logger counts as running when debug.offline_log.enable is exactly "true" or
        // vendor.mdlogger.Running is exactly "1"; start and stop both test these two values read
        // here.
        String diagMdlog = SystemProperties.get("debug.offline_log.enable", "false");
        String loggerStatus = SystemProperties.get("vendor.mdlogger.Running", "Unknown");
        StringBuilder vendorMessage = new StringBuilder("******** vendorName: ");
        vendorMessage.append(BugreportHelper.hardwareName);
        vendorMessage.append(" , IS_FROM_MIUI: ");
        AppConfig citConfig = AppConfig.Holder.INSTANCE;
        vendorMessage.append(citConfig.hasAction);
        Logger.debug("ModemCodeHandler", vendorMessage.toString());
        // With hasAction, the start or stop comes from the extra_action extra; without it, the
        // current running state alone decides whether this call starts or stops.
        if (citConfig.hasAction) {
            String actionCommand = intent.getStringExtra("extra_action");
            Logger.debug("ModemCodeHandler", "** actionCommand:" + actionCommand);
            // Both flags default to true, so a caller that omits them gets the toast and the
            // bugreport broadcast.
            boolean isToast = intent.getBooleanExtra("extra_is_toast", true);
            boolean isCatchBugreport = intent.getBooleanExtra("extra_is_catch_284", true);
            int logFlag = intent.getIntExtra("extra_flag", 0);
            Logger.debug("ModemCodeHandler", "catchlog debug:extra_flag=" + logFlag);
            // A nonzero extra_flag is honoured only when neither isMediaTek nor isOPlatform is
            // set; on those platforms the plain start and stop paths run instead.
            if (logFlag != 0 && (BugreportHelper.isMediaTek || BugreportHelper.isOPlatform)) {
                Logger.debug("ModemCodeHandler", "force set log_flag 0");
                logFlag = 0;
            }
            if ("start".equals(actionCommand)) {
                Logger.debug("ModemCodeHandler", "catchlog debug:diag_mdlog=" + diagMdlog + "loggerStatus=" + loggerStatus);
                // A start while logging already runs changes nothing and just reports success to
                // the bugreport side.
                if (!TextUtils.equals(diagMdlog, "true") && !TextUtils.equals(loggerStatus, "1")) {
                    if ("9959951".equals(host)) {
                        toastIntent.putExtra("extra", "Start to dump modem_data's log to " + this.logPath);
                        SystemProperties.set("debug.offline_log.modem_level", "modem_data");
                    } else if ("9959952".equals(host)) {
                        toastIntent.putExtra("extra", "Start to dump modem_custom's log to " + this.logPath + " remember to push etc/modem/modem_custom_diag.cfg at first !!!");
                        SystemProperties.set("debug.offline_log.modem_level", "modem_custom");
                    } else {
                        toastIntent.putExtra("extra", context.getString(R.string.cit_catch_log_msg));
                    }
                    boolean started;
                    if (logFlag != 0) {
                        // With a nonzero flag on Qualcomm, persist.logd.diag.test is set and the
                        // flag picks a mask: 1 calls restoreDefaults, 2 to 7 each point
                        // persist.logd.diag.logmask at a different config file, and any other
                        // value leaves the mask as it is.
                        if (BugreportHelper.isQualcomm) {
                            SystemProperties.set("persist.logd.diag.test", "test");
                            Logger.debug("ModemCodeHandler", "catchlog debug:enter muilt log =" + logFlag);
                            switch (logFlag) {
                                case 1:
                                    ModemLogManager.Holder.INSTANCE.restoreDefaults();
                                    Logger.debug("ModemCodeHandler", "catchlog debug:set MODEM_All_LOG_FLAG_MASK ");
                                    break;
                                case 2: {
                                    ModemLogManager mask = ModemLogManager.Holder.INSTANCE;
                                    try {
                                        SystemProperties.set("persist.logd.diag.logmask", "/vendor/etc/modem/Diag_data.cfg");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Logger.debug(mask.tag, "dplMaskClick");
                                    Logger.debug("ModemCodeHandler", "catchlog debug:set MODEM_DATA_LOG_FLAG_MASK ");
                                    break;
                                }
                                case 3: {
                                    ModemLogManager mask = ModemLogManager.Holder.INSTANCE;
                                    try {
                                        SystemProperties.set("persist.logd.diag.logmask", "/vendor/etc/modem/Diag_ims.cfg");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Logger.debug(mask.tag, "audioMaskClick");
                                    Logger.debug("ModemCodeHandler", "catchlog debug:set MODEM_CALL_LOG_FLAG_MASK ");
                                    break;
                                }
                                case 4: {
                                    ModemLogManager mask = ModemLogManager.Holder.INSTANCE;
                                    try {
                                        SystemProperties.set("persist.logd.diag.logmask", "/vendor/etc/modem/network_scan_config.cfg");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Logger.debug(mask.tag, "networkScanMaskClick");
                                    Logger.debug("ModemCodeHandler", "catchlog debug:set MODEM_NETSCAN_LOG_FLAG_MASK ");
                                    break;
                                }
                                case 5: {
                                    ModemLogManager mask = ModemLogManager.Holder.INSTANCE;
                                    try {
                                        SystemProperties.set("persist.logd.diag.logmask", "/vendor/etc/modem/Diag_power.cfg");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Logger.debug(mask.tag, "powerMaskClick");
                                    Logger.debug("ModemCodeHandler", "catchlog debug:set MODEM_POWER_LOG_FLAG_MASK ");
                                    break;
                                }
                                case 6: {
                                    ModemLogManager mask = ModemLogManager.Holder.INSTANCE;
                                    try {
                                        SystemProperties.set("persist.logd.diag.logmask", "/vendor/etc/modem/Diag_RF.cfg");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Logger.debug(mask.tag, "rfMaskClick");
                                    Logger.debug("ModemCodeHandler", "catchlog debug:set MODEM_RF_LOG_FLAG_MASK ");
                                    break;
                                }
                                case 7: {
                                    ModemLogManager mask = ModemLogManager.Holder.INSTANCE;
                                    try {
                                        SystemProperties.set("persist.logd.diag.logmask", "/vendor/etc/modem/Diag_global.cfg");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Logger.debug(mask.tag, "voWifiMaskClick");
                                    Logger.debug("ModemCodeHandler", "catchlog debug:set MODEM_GLOBAL_LOG_FLAG_MASK ");
                                    break;
                                }
                                default:
                                    break;
                            }
                            // The properties and service start run after the mask is chosen, so
                            // the logger starts with the selected config.
                            SystemProperties.set("debug.offline_log.enable", "true");
                            SystemProperties.set("debug.offline_log.module", "modem");
                            SystemService.start("diag_mdlog_start");
                            SystemProperties.set("persist.logd.diag.tcpdump", "true");
                            // Wait up to one second for the logger to report itself enabled.
                            started = false;
                            long startTime = System.currentTimeMillis();
                            // A busy loop that polls the property for at most 1000 ms; started
                            // becomes true as soon as it reads "true", otherwise it stays false
                            // after the deadline.
                            while (System.currentTimeMillis() - startTime < 1000) {
                                if (TextUtils.equals(SystemProperties.get("debug.offline_log.enable", "false"), "true")) {
                                    started = true;
                                    break;
                                }
                            }
                            BugreportHelper.sendResultToBugReport(context, started, actionCommand, host);
                            Logger.debug("ModemCodeHandler", "catchlog debug:start catch log");
                        } else {
                            if (BugreportHelper.isMediaTek) {
                                Logger.debug("ModemCodeHandler", "Ignore MTK platform!!!!");
                            } else if (BugreportHelper.isOPlatform) {
                                Logger.debug("ModemCodeHandler", "Ignore XRING platform!!!!");
                            } else {
                                Logger.debug("ModemCodeHandler", "unknown platform!!!!");
                            }
                            started = false;
                        }
                    } else if (BugreportHelper.isQualcomm) {
                        // The plain Qualcomm start also turns off debug.sensors.diag_buffer_log,
                        // which the matching stop turns back on.
                        SystemProperties.set("debug.sensors.diag_buffer_log", "false");
                        SystemProperties.set("debug.offline_log.enable", "true");
                        SystemProperties.set("debug.offline_log.module", "modem");
                        SystemService.start("diag_mdlog_start");
                        SystemProperties.set("persist.logd.diag.tcpdump", "true");
                        // Wait up to one second for the logger to report itself enabled.
                        started = false;
                        long startTime = System.currentTimeMillis();
                        while (System.currentTimeMillis() - startTime < 1000) {
                            if (TextUtils.equals(SystemProperties.get("debug.offline_log.enable", "false"), "true")) {
                                started = true;
                                break;
                            }
                        }
                        BugreportHelper.sendResultToBugReport(context, started, actionCommand, host);
                        Logger.debug("ModemCodeHandler", "catchlog debug:legcy start catch log");
                    } else {
                        if (BugreportHelper.isMediaTek) {
                            // On the other two platforms the start is sent as an adb command and
                            // the rest is posted to the background handler with a code per
                            // platform, so started stays false here.
                            BugreportHelper.sendAdbCommand(context, "start", -1);
                            ModemLogScheduler.postModemTask(context, actionCommand, host, 5, ThreadManager.getBgThreadHandler());
                        } else if (BugreportHelper.isOPlatform) {
                            BugreportHelper.sendAdbCommand(context, "start", -1);
                            ModemLogScheduler.postModemTask(context, actionCommand, host, 6, ThreadManager.getBgThreadHandler());
                        } else {
                            Logger.debug("ModemCodeHandler", "unknown platform!!!!");
                        }
                        started = false;
                    }
                    Logger.logFlag("request message: ", started, "ModemCodeHandler");
                } else {
                    BugreportHelper.sendResultToBugReport(context, true, actionCommand, host);
                }
            } else if ("stop".equals(actionCommand) || "cancel".equals(actionCommand)) {
                Logger.debug("ModemCodeHandler", "catchlog debug: enter stop actioncommand");
                Logger.debug("ModemCodeHandler", "catchlog debug:diag_mdlog=" + diagMdlog + " loggerStatus=" + loggerStatus);
                if (TextUtils.equals(diagMdlog, "true") || TextUtils.equals(loggerStatus, "1")) {
                    if ("9959951".equals(host)) {
                        toastIntent.putExtra("extra", "Stop to dump modem_data's log to " + this.logPath);
                    } else if ("9959952".equals(host)) {
                        toastIntent.putExtra("extra", "Stop to dump modem_custom's log to " + this.logPath);
                    } else if (this.useNewLocation && this.dumpAfterV) {
                        toastIntent.putExtra("extra", context.getString(R.string.cit_catch_log_msg_stop_after_v));
                    } else {
                        toastIntent.putExtra("extra", context.getString(R.string.cit_catch_log_msg_stop));
                    }
                    if (BugreportHelper.isQualcomm) {
                        // The command parts are handed to LogCollector.execShell as given, copying
                        // the tcpdump files from the vendor diag folder into logPath.
                        String[] copyCommand = {"cp ", "/data/vendor/modem/diag_logs/tcpdump*", this.logPath + "/"};
                        try {
                            LogCollector.execShell("ModemCodeHandler", copyCommand, false);
                        } catch (Exception unused) {
                            Logger.error("ModemCodeHandler", "Exception for Save tcpdump to " + this.logPath);
                        }
                        Logger.debug("ModemCodeHandler", "Save tcpdump to " + this.logPath + " when stop capturing 995 log");
                    }
                    // The media scan runs before the logger is stopped, on the folder that matches
                    // logPath.
                    if (this.logPath.contains("Acme")) {
                        LogCollector.scanMediaFile(context, Environment.getExternalStorageDirectory() + "/Acme/diag_logs/");
                    } else {
                        LogCollector.scanMediaFile(context, Environment.getExternalStorageDirectory() + "/diag_logs/");
                    }
                    // The flagged Qualcomm stop leaves debug.offline_log.module and the sensors
                    // buffer property as they are; only the plain Qualcomm stop below resets them.
                    if (logFlag != 0) {
                        if (BugreportHelper.isQualcomm) {
                            SystemProperties.set("debug.offline_log.enable", "false");
                            SystemService.start("diag_mdlog_stop");
                            SystemProperties.set("debug.offline_log.modem_level", "null");
                            SystemProperties.set("persist.logd.diag.test", "");
                            SystemProperties.set("persist.logd.diag.tcpdump", "false");
                            BugreportHelper.sendResultToBugReport(context, true, actionCommand, host);
                            Logger.debug("ModemCodeHandler", "catchlog debug:stop catch log");
                        } else if (BugreportHelper.isMediaTek) {
                            Logger.debug("ModemCodeHandler", "Ignore MTK platform!!!!");
                        } else if (BugreportHelper.isOPlatform) {
                            Logger.debug("ModemCodeHandler", "Ignore XRING platform!!!!");
                        } else {
                            Logger.debug("ModemCodeHandler", "unknown platform!!!!");
                        }
                    } else if (BugreportHelper.isQualcomm) {
                        SystemProperties.set("debug.offline_log.enable", "false");
                        SystemProperties.set("debug.offline_log.module", "null");
                        SystemProperties.set("debug.offline_log.modem_level", "null");
                        SystemService.start("diag_mdlog_stop");
                        SystemProperties.set("persist.logd.diag.tcpdump", "false");
                        SystemProperties.set("debug.sensors.diag_buffer_log", "true");
                        BugreportHelper.sendResultToBugReport(context, true, actionCommand, host);
                        Logger.debug("ModemCodeHandler", "catchlog debug:legcy stop catch log");
                    } else if (BugreportHelper.isMediaTek) {
                        // On the other two platforms the stop is posted with a handler from
                        // HandlerProvider and a code per platform, and no result is reported here.
                        ModemLogScheduler.postModemTask(context, actionCommand, host, 7, HandlerProvider.get(context, "stop", -1, context));
                    } else if (BugreportHelper.isOPlatform) {
                        ModemLogScheduler.postModemTask(context, actionCommand, host, 8, HandlerProvider.get(context, "stop", -1, context));
                    } else {
                        Logger.debug("ModemCodeHandler", "unknown platform!!!!");
                    }
                }
                // Sent for both stop and cancel whether or not logging was running.
                if (isCatchBugreport) {
                    BugreportHelper.sendSecretCodeBroadcast(context);
                    Logger.debug("ModemCodeHandler", "ifCatchBugreport");
                }
            }
            // Shown for every action while isToast is true, including a start that found logging
            // already running or an action with no message set, in which case the intent carries
            // no extra.
            if (isToast) {
                context.startActivity(toastIntent);
            }
            Logger.debug("ModemCodeHandler", "toastIntent");
        } else {
            Logger.debug("ModemCodeHandler", "** diag_mdlog:" + diagMdlog + ",loggerStatus : " + loggerStatus);
            boolean showToast;
            // Without hasAction, a running logger means this call stops it and an idle one means
            // this call starts it.
            if (!TextUtils.equals(diagMdlog, "true") && !TextUtils.equals(loggerStatus, "1")) {
                if ("9959951".equals(host)) {
                    // For 9959951 the CTRL extra must be exactly "start", otherwise nothing
                    // happens; this host never shows the toast.
                    if (!"start".equals(intent.getStringExtra("CTRL"))) {
                        return;
                    }
                    toastIntent.putExtra("extra", "  ");
                    Date date = new Date();
                    // The prefix is the current local date as eight digits followed by an
                    // underscore.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_");
                    SystemProperties.set("debug.offline_log.modem_level", "modem_data");
                    SystemProperties.set("debug.offline_log.modem_level_date", simpleDateFormat.format(date));
                    showToast = false;
                } else {
                    if ("9959952".equals(host)) {
                        toastIntent.putExtra("extra", "Start to dump modem_custom's log to /sdcard/diag_logs remember to push etc/modem/modem_custom_diag.cfg at first !!!");
                        SystemProperties.set("debug.offline_log.modem_level", "modem_custom");
                    } else {
                        toastIntent.putExtra("extra", context.getString(R.string.cit_catch_log_msg));
                    }
                    showToast = true;
                }
                if (BugreportHelper.isQualcomm) {
                    SystemProperties.set("debug.sensors.diag_buffer_log", "false");
                    SystemProperties.set("debug.offline_log.enable", "true");
                    SystemProperties.set("debug.offline_log.module", "modem");
                    SystemService.start("diag_mdlog_start");
                    SystemProperties.set("persist.logd.diag.tcpdump", "true");
                    // Type 1 with status 1 is broadcast after start; the matching stop below sends
                    // status 0.
                    sendMlogStatus(context, 1, 1);
                } else if (BugreportHelper.isMediaTek) {
                    Logger.debug("ModemCodeHandler", "start  -1");
                    BugreportHelper.sendAdbCommand(context, "start", -1);
                } else if (BugreportHelper.isOPlatform) {
                    Logger.debug("ModemCodeHandler", "start  -1");
                    BugreportHelper.sendAdbCommand(context, "start", -1);
                } else {
                    Logger.debug("ModemCodeHandler", "unknown platform!!!!");
                }
            } else {
                if ("9959951".equals(host)) {
                    toastIntent.putExtra("extra", "  ");
                    // For 9959951 the stop work runs only when CTRL is exactly "stop", and is
                    // posted to the background thread as a PanicTask.
                    if ("stop".equals(intent.getStringExtra("CTRL"))) {
                        ThreadManager.getBgThreadHandler().post(new PanicTask(this));
                    }
                    showToast = false;
                } else {
                    if ("9959952".equals(host)) {
                        toastIntent.putExtra("extra", "Stop to dump modem_custom's log to " + this.logPath);
                        SystemProperties.set("debug.offline_log.modem_level", "null");
                    } else if (this.useNewLocation && this.dumpAfterV) {
                        toastIntent.putExtra("extra", context.getString(R.string.cit_catch_log_msg_stop_after_v));
                    } else {
                        toastIntent.putExtra("extra", context.getString(R.string.cit_catch_log_msg_stop));
                    }
                    showToast = true;
                }
                // The tcpdump copy and media scan are skipped for 9959951, since showToast is
                // false on that host.
                if (BugreportHelper.isQualcomm && showToast) {
                    String[] copyCommand = {"cp ", "/data/vendor/modem/diag_logs/tcpdump*", this.logPath + "/"};
                    try {
                        LogCollector.execShell("ModemCodeHandler", copyCommand, false);
                    } catch (Exception unused2) {
                        Logger.error("ModemCodeHandler", "Exception for Save tcpdump to " + this.logPath);
                    }
                    Logger.debug("ModemCodeHandler", "Save tcpdump to " + this.logPath + " when stop capturing 995 log");
                    if (this.logPath.contains("Acme")) {
                        LogCollector.scanMediaFile(context, Environment.getExternalStorageDirectory() + "/Acme/diag_logs/");
                    } else {
                        LogCollector.scanMediaFile(context, Environment.getExternalStorageDirectory() + "/diag_logs/");
                    }
                }
                // The service is stopped and status 0 broadcast before the enable property is
                // cleared.
                if (BugreportHelper.isQualcomm) {
                    SystemService.start("diag_mdlog_stop");
                    SystemProperties.set("persist.logd.diag.tcpdump", "false");
                    sendMlogStatus(context, 1, 0);
                    SystemProperties.set("debug.offline_log.enable", "false");
                    SystemProperties.set("debug.offline_log.module", "null");
                    SystemProperties.set("debug.sensors.diag_buffer_log", "true");
                } else if (BugreportHelper.isMediaTek) {
                    if (this.logPath.contains("Acme")) {
                        LogCollector.scanMediaFile(context, Environment.getExternalStorageDirectory() + "/Acme/diag_logs/");
                    } else {
                        LogCollector.scanMediaFile(context, Environment.getExternalStorageDirectory() + "/diag_logs/");
                    }
                    Logger.debug("ModemCodeHandler", "** stop  -1");
                    BugreportHelper.sendAdbCommand(context, "stop", -1);
                    BugreportHelper.resetDevModeState(context);
                    // Each platform posts its own stop task after the adb stop and the
                    // developer-mode reset.
                    ThreadManager.getBgThreadHandler().post(CameraCodeTask.STOP_MODEM_ALL);
                } else if (BugreportHelper.isOPlatform) {
                    if (this.logPath.contains("Acme")) {
                        LogCollector.scanMediaFile(context, Environment.getExternalStorageDirectory() + "/Acme/diag_logs/");
                    } else {
                        LogCollector.scanMediaFile(context, Environment.getExternalStorageDirectory() + "/diag_logs/");
                    }
                    Logger.debug("ModemCodeHandler", "** stop  -1");
                    BugreportHelper.sendAdbCommand(context, "stop", -1);
                    BugreportHelper.resetDevModeState(context);
                    ThreadManager.getBgThreadHandler().post(CameraCodeTask.STOP_MODEM_DELAYED);
                } else {
                    Logger.debug("ModemCodeHandler", "unknown platform!!!!");
                }
            }
            if (showToast) {
                context.startActivity(toastIntent);
            }
        }
    }

    /**
     * The broadcast is limited to the com.android.phone package, so only that app receives the
     * type and status extras.
     */
    public final void sendMlogStatus(Context context, int type, int status) {
        Intent intent = new Intent("miui.intent.action.ACTION_MLOG_STATUS_CHANGED");
        intent.putExtra("type", type);
        intent.putExtra("status", status);
        intent.setPackage("com.android.phone");
        context.sendBroadcast(intent);
    }

    /**
     * Wraps the value in single quotes and rewrites each embedded ' as '\'' so the shell reads it
     * as one literal word; "it's" becomes 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    // LOG_LOCATION names a folder inside the modem log folder; one that resolves outside it is ignored.
    private static boolean isInLogDir(String location) {
        // Both sides are canonicalized, so ".." and symbolic links are resolved before comparing.
        // With a log folder of /sdcard/diag_logs, "run1" passes, "../x" resolves to /sdcard/x and
        // fails, and an empty location equals the folder and passes.
        try {
            String logDir = new File(ModemLogController.Holder.INSTANCE.logDir).getCanonicalPath();
            String path = new File(logDir, location).getCanonicalPath();
            // Comparing against the folder plus a separator stops a sibling such as
            // /sdcard/diag_logs2 from matching on the shared prefix.
            return path.equals(logDir) || path.startsWith(logDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as outside, so the caller skips the
            // request.
            return false;
        }
    }
}
