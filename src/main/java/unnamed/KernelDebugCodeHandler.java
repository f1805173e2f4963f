/*
 * Handles intents by the host of their data URI. One host checks whether the device runs a stable
 * user build and opens the log-dump screen if it does not. Two other hosts flip a persisted system
 * property and report the new state through an activity or a toast, and a fourth opens the kernel
 * debug settings screen. disableLog separately switches three logging properties and a black-box
 * value together.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alravio.catchlog.R;
import com.alravio.catchlog.activity.CitForToastActivity;
import com.alravio.catchlog.annotation.HandleExecutor;
import com.alravio.catchlog.fbs.FbsLogDumpActivity;
import com.alravio.catchlog.handle.BaseCodeHandler;
import com.alravio.catchlog.kernel.BlackBoxUtils;
import com.alravio.catchlog.kernel.KernelDebugSettingsActivity;

@HandleExecutor(0)
public class KernelDebugCodeHandler extends BaseCodeHandler {
    private static final String TAG = "KernelCodeHandler";

    /**
     * All three properties receive the same string, and the black-box value becomes 2 when
     * disabling and 0 when enabling. A failure part way through leaves the earlier properties
     * already changed and is only logged.
     */
    @Override
    public void disableLog(Context context, boolean disable) {
        try {
            if (disable) {
                SystemProperties.set("persist.sys.offlinelog.logcatkernel", "false");
                SystemProperties.set("persist.sys.offlinelog.logcat", "false");
                SystemProperties.set("persist.sys.qseelogd", "false");
                BlackBoxUtils.setInt("isUartEnable", 2);
            } else {
                SystemProperties.set("persist.sys.offlinelog.logcatkernel", "true");
                SystemProperties.set("persist.sys.offlinelog.logcat", "true");
                SystemProperties.set("persist.sys.qseelogd", "true");
                BlackBoxUtils.setInt("isUartEnable", 0);
            }
        } catch (Exception e) {
            ErrorLogger.logError("disableLog error: ", e, TAG);
        }
    }

    @Override
    public void handle(Context context, Intent intent) {
        String host = intent.getData().getHost();
        if ("326263".equals(host)) {
            boolean isStableVersion = false;
            try {
                // The incremental OS version property is tried first. When it is absent or empty,
                // the build incremental is used instead, with a pattern that expects a leading V
                // rather than OS.
                String codeName = SystemProperties.get("ro.mi.os.version.incremental", null);
                String regex = "^OS(\\d+.)+([A-Z]+\\d{0,}.?)+(\\d+.?){0,}$";
                if (codeName == null || TextUtils.isEmpty(codeName)) {
                    codeName = Build.VERSION.INCREMENTAL;
                    regex = "^V(\\d+.)+([A-Z]+\\d{0,}.?)+(\\d+.?){0,}$";
                }
                // Stable means a user build whose version matches the pattern and does not end in
                // DEV; for example OS2.0.1.0.ABC passes and OS2.0.1.0.ABCDEV fails.
                if (!"user".equals(Build.TYPE) || TextUtils.isEmpty(codeName) || !codeName.matches(regex) || codeName.endsWith("DEV")) {
                    isStableVersion = false;
                } else {
                    isStableVersion = true;
                }
            } catch (Throwable e) {
                // If reading or matching throws, the check is repeated using only the build
                // incremental and the V-prefixed pattern.
                Log.d(TAG, "isInternationalBuild: " + e.getMessage());
                if ("user".equals(Build.TYPE) && !TextUtils.isEmpty(Build.VERSION.INCREMENTAL) && Build.VERSION.INCREMENTAL.matches("^V(\\d+.)+([A-Z]+\\d{0,}.?)+(\\d+.?){0,}$") && !Build.VERSION.INCREMENTAL.endsWith("DEV")) {
                    isStableVersion = true;
                } else {
                    isStableVersion = false;
                }
            }
            // Builds that are not stable open the log-dump activity, while stable builds are only
            // logged and nothing else happens.
            if (!isStableVersion) {
                Logger.log(TAG, "not stable version");
                Intent dumpIntent = new Intent(context, FbsLogDumpActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity
                // context.
                dumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dumpIntent);
                return;
            }
            Logger.log(TAG, "stable version***");
        } else if ("286".equals(host)) {
            try {
                String atm_status = SystemProperties.get("persist.atm_enabled");
                Logger.log(TAG, "atm_status = " + atm_status);
                Intent atmIntent = new Intent("android.intent.action.MAIN");
                atmIntent.setClass(context, CitForToastActivity.class);
                atmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The toggle works from the value read before any change: exactly "true" switches
                // it off, and any other value, including an unset one, switches it on. The
                // activity is started before the property is written.
                if ("true".equals(atm_status)) {
                    Logger.log(TAG, "Prepare setting persist.atm_enabled false");
                    atmIntent.putExtra("extra", "ATM Disabled");
                    context.startActivity(atmIntent);
                    SystemProperties.set("persist.atm_enabled", "false");
                    return;
                }
                Logger.log(TAG, "Prepare setting persist.atm_enabled true");
                atmIntent.putExtra("extra", "ATM Enabled");
                context.startActivity(atmIntent);
                SystemProperties.set("persist.atm_enabled", "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("27274".equals(host)) {
            context.startActivity(new Intent(context, KernelDebugSettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if ("27374".equals(host)) {
            // An unset property reads as "false" here, so the first use enables it. Any value
            // other than exactly "false" is treated as enabled and gets turned off.
            String is_dfd = SystemProperties.get("persist.sys.stability.enable_dfd", "false");
            if (is_dfd.equals("false")) {
                SystemProperties.set("persist.sys.stability.enable_dfd", "true");
                Toast.makeText(context, context.getString(R.string.enable_dfd_task), Toast.LENGTH_SHORT).show();
                return;
            }
            SystemProperties.set("persist.sys.stability.enable_dfd", "false");
            Toast.makeText(context, context.getString(R.string.disable_dfd_task), Toast.LENGTH_SHORT).show();
        }
    }
}
