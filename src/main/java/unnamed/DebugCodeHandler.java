/*
 * Routes debug intents by the host of their data URI. "284" collects logs, either through queued
 * copy tasks or as a bug report zip. "25327337" may reboot into recovery to wipe EFS. "6335463"
 * either posts an offline log copy or opens the kernel log screen. "11811" opens the stability
 * screen. Long work is handed to ThreadManager, so handle returns without waiting for it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.RecoverySystem;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.alravio.catchlog.R;
import com.alravio.catchlog.activity.CitForToastActivity;
import com.alravio.catchlog.handle.BaseCodeHandler;
import com.alravio.catchlog.magicnumber.KernelLogActivity;
import com.alravio.catchlog.manager.CompateMgr;
import com.alravio.catchlog.manager.ThreadManager;
import com.alravio.catchlog.stability.StabilityMainActivity;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class DebugCodeHandler extends BaseCodeHandler {
    /**
     * Read once when the class loads; the empty default matches none of the region checks below.
     */
    public static final String region = SystemProperties.get("ro.miui.customized.region", "");
    /**
     * Codenames checked only for the es_vodafone region in the EFS branch.
     */
    public static ArrayList<String> deviceCodenames = new ArrayList<>(Arrays.asList(new String[]{"tucana", "pyxis", "umi", "cmi", "lmi", "urd", "skuld", "monet", "apollo", "sweet"}));
    /**
     * Only logged here; volatile, so a value written on another thread is visible to this read.
     */
    public volatile boolean catchStarted = false;

    /**
     * intent.getData() must be non-null, because its host is read at once.
     */
    @Override
    public void handle(Context context, Intent intent) {
        String host = intent.getData().getHost();
        if ("284".equals(host)) {
            boolean isMiui = CompateMgr.getCompate("compate_type").isMiui();
            boolean isZhuque = false;
            String deviceName = SystemProperties.get("ro.product.device");
            if (deviceName != null && deviceName.equals("zhuque")) {
                isZhuque = true;
            }
            Logger.debug("N0", "device = " + deviceName + " isZHUQUE = " + isZhuque);
            // On isMiui devices other than zhuque, five tasks are submitted in this order: copy 0,
            // stop camera logs, then copies 1, 2 and 3. Whether they run one after another depends
            // on the async executor.
            if (isMiui && !isZhuque) {
                ThreadManager.executeOnAsyncThread(new LogCopyTask(this, 0));
                ThreadManager.executeOnAsyncThread(CameraCodeTask.STOP_LOGS_D);
                ThreadManager.executeOnAsyncThread(new LogCopyTask(this, 1));
                ThreadManager.executeOnAsyncThread(new LogCopyTask(this, 2));
                ThreadManager.executeOnAsyncThread(new LogCopyTask(this, 3));
            } else {
                Logger.debug("N0", "BUGREPORT_MAGIC_NUMBER,startCatchBugReport: " + this.catchStarted);
                StringBuilder logName = new StringBuilder();
                File logDir;
                // Uses external storage when its state is "mounted"; otherwise it falls back to a
                // fixed data path.
                if (Environment.getExternalStorageState().equals("mounted")) {
                    logDir = new File(Environment.getExternalStorageDirectory() + "/debug_log");
                    if (!logDir.exists()) {
                        logDir.mkdirs();
                    }
                } else {
                    logDir = new File("/data/sdcard/debug_log");
                    if (!logDir.exists()) {
                        // 511 is 0777 in octal, the permission bits for the created directory.
                        LogCollector.mkdirsWithPermissions(logDir, 511, -1, -1);
                    }
                }
                // Gives a name such as .../debug_log/bugreport-MMdd-HHmmss, with the current
                // month, day, hour, minute and second; ".zip" is appended next.
                String logPath = logDir.getAbsolutePath() + "/bugreport" + "-" + new SimpleDateFormat("MMdd-HHmmss").format(Calendar.getInstance().getTime());
                logName.append(logPath);
                logName.append(".zip");
                String fileName = logName.toString();
                // A toast activity is started before the report begins; FLAG_ACTIVITY_NEW_TASK
                // lets it start from a non-Activity context.
                Intent toastIntent = IntentFactory.create("android.intent.action.MAIN", context, CitForToastActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
                toastIntent.putExtra("extra", String.format(context.getString(R.string.start_catch_toast), new Object[]{1}));
                context.startActivity(toastIntent);
                // The bug report runs on a background thread with the zip name and the zhuque
                // flag.
                ThreadManager.executeOnAsyncThread(new BugReportRunnable(this, fileName, isZhuque, context));
            }
            Logger.log("N0", "MSG");
        } else if ("25327337".equals(host)) {
            // The wipe below runs only if this stays false: the siml property is not "true" and no
            // region and device rule matches.
            boolean isClearEFSPerDevice = false;
            String status = SystemProperties.get("persist.radio.ever.siml", "false");
            Logger.debug("N0", "is_ever_siml_status:" + status);
            if (TextUtils.equals(status, "true")) {
                Logger.debug("N0", "Device is ever siml status true");
                isClearEFSPerDevice = true;
            } else {
                Logger.debug("N0", "Device is ever siml status false");
                if ("mx_telcel".equals(region)) {
                    String device = Build.DEVICE;
                    if ("cepheus".equals(device) || "tucana".equals(device) || "toco".equals(device) || "vili".equals(device) || "taoyao".equals(device) || "nuwa".equals(device) || "fuxi".equals(device) || "gauguin".equals(device) || "amethyst".equals(device)) {
                        isClearEFSPerDevice = true;
                    }
                }
                if ("mx_at".equals(region)) {
                    String device = Build.DEVICE;
                    if ("sweet".equals(device) || "taoyao".equals(device) || "nuwa".equals(device) || "fuxi".equals(device) || "courbet".equals(device) || "amethyst".equals(device)) {
                        isClearEFSPerDevice = true;
                    }
                }
                if ("es_vodafone".equals(region) && deviceCodenames.contains(Build.DEVICE)) {
                    isClearEFSPerDevice = true;
                }
            }
            if (!isClearEFSPerDevice) {
                Logger.debug("N0", "clearefs");
                // One string holding two newline-separated recovery arguments, e.g.
                // "--wipe_efs\n--locale=en_US".
                String[] command = {("--wipe_efs\n--locale=" + Locale.getDefault().toString())};
                // Hidden API: reboots into recovery with the given command
                try {
                    // Looked up by reflection with Context and String[] parameter types and
                    // invoked statically (null receiver); each of the four failures is only
                    // logged, so handle returns normally.
                    Method method = RecoverySystem.class.getDeclaredMethod("bootCommand", Context.class, command.getClass());
                    method.setAccessible(true);
                    method.invoke(null, context, command);
                } catch (NoSuchMethodException e) {
                    Logger.error("N0", "", e);
                } catch (IllegalAccessException e2) {
                    Logger.error("N0", "", e2);
                } catch (IllegalArgumentException e3) {
                    Logger.error("N0", "", e3);
                } catch (InvocationTargetException e4) {
                    Logger.error("N0", "", e4);
                }
            }
        } else if ("6335463".equals(host)) {
            // The dump path is taken only when the caller is one of the two listed values and the
            // action is "dump"; the flag defaults to 0.
            String action = intent.getStringExtra("extra_action");
            String caller = intent.getStringExtra("extra_caller");
            int trigger = intent.getIntExtra("extra_flag", 0);
            if (("miuibugreport".equals(caller) || "internaltest".equals(caller)) && "dump".equals(action)) {
                // Posted to the background handler, and the return skips opening the kernel log
                // screen.
                ThreadManager.getBgThreadHandler().post(new OfflineLogCopyTask(trigger, context, action, host));
                return;
            }
            Intent kernelLog = new Intent(context, KernelLogActivity.class);
            try {
                kernelLog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(kernelLog);
            } catch (Exception e5) {
                e5.printStackTrace();
            }
        } else if ("11811".equals(host)) {
            Intent stabilityIntent = new Intent("android.intent.action.MAIN");
            stabilityIntent.setClass(context, StabilityMainActivity.class);
            stabilityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(stabilityIntent);
        }
    }

    /**
     * A no-op for this handler.
     */
    @Override
    public void disableLog(Context context, boolean disable) {
    }
}
