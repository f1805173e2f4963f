/*
 * Static helpers for a log-capture tool. The chip platform is read from the boot hardware property
 * once at class load, and from it and the SDK level the class picks log directories. It copies log
 * trees through LogCollector and talks to other apps by broadcast. The "catch_log" shared
 * preferences carry state between calls: sendAdbCommand records that it switched developer
 * settings on, so resetDevModeState can later switch them back off. restoreLogSize reads a logd
 * buffer size saved under "init_log_size".
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BugreportHelper {
    private static final String TAG = "CatchLogUtils";
    /**
     * True when the lowercased hardware name starts with "o"; getMdlogDir and getSapLogDir switch
     * to vendor paths on it.
     */
    public static final boolean isOPlatform;
    public static final String hardwareName;

    public static final boolean isMediaTek;
    public static final boolean isQualcomm;

    /**
     * True whenever the property holds any non-empty value; it picks the target package of the
     * secret-code broadcast.
     */
    public static final boolean hasMiuiOsName = !TextUtils.isEmpty(SystemProperties.get("ro.mi.os.version.name", ""));

    /**
     * Falls back to 0 when the property is absent.
     */
    public static final int firstApiLevel = SystemProperties.getInt("ro.product.first_api_level", 0);

    private static final String API_SET_CATCH_LOG_RESULT = "com.miui.core.intent.ACTION_CATCH_FULL_LOG_RESULT";
    public static String secretCodeAction = "android.provider.Telephony.SECRET_CODE";

    /**
     * Built once in the static block below and never rebuilt: 13 items, or 12 on MediaTek where
     * Audio is left out. Each item holds a label, a numeric code string and a "true"/"false"
     * string.
     */
    public static final ArrayList<DiagItem> catchItems;

    static {
        // The three platform checks below lowercase this value first, so "MT6789" and "mt6789"
        // both count as MediaTek. Qualcomm needs the exact name "qcom", while any name starting
        // with "o" sets isOPlatform.
        hardwareName = SystemProperties.get("ro.boot.hardware", "Unknown");
        isMediaTek = hardwareName.toLowerCase().startsWith("mt");
        isQualcomm = hardwareName.toLowerCase().equals("qcom");
        isOPlatform = hardwareName.toLowerCase().startsWith("o");
        catchItems = new ArrayList<>();
        catchItems.add(new DiagItem("Modem", "995995", "true"));
        if (!isMediaTek)
            catchItems.add(new DiagItem("Audio", "996996", "false"));
        catchItems.add(new DiagItem("GPS", "477477", "false"));
        catchItems.add(new DiagItem("Sensor", "334334", "false"));
        catchItems.add(new DiagItem("Wifi", "9434", "false"));
        catchItems.add(new DiagItem("Bluetooth", "5959", "false"));
        catchItems.add(new DiagItem("Charger", "997997", "false"));
        catchItems.add(new DiagItem("Touch", "993993", "true"));
        catchItems.add(new DiagItem("Display", "990990", "true"));
        catchItems.add(new DiagItem("Camera", "999999", "true"));
        catchItems.add(new DiagItem("Performance", "899421", "true"));
        catchItems.add(new DiagItem("Offline", "6335463", "true"));
        catchItems.add(new DiagItem("NFC", "632", "true"));
    }

    public static void copyFile(String srcPath, String dstPath) {
        File srcFile = new File(srcPath);
        // A missing source is only logged, and nothing is copied.
        if (!srcFile.exists()) {
            Log.e("CatchLogUtils", "!!  !srcFile.exists !!: " + srcPath);
            return;
        }
        LogCollector.copyDir(srcFile, dstPath);
    }

    public static void copyLatestLogTo(String srcDir, String dstPath) {
        File srcFile = new File(srcDir);
        if (!srcFile.exists()) {
            Log.e("CatchLogUtils", "!!  !srcFile.exists !!: " + srcDir);
            return;
        }
        // Only the last entry of the list is taken as the newest, so this relies on the order
        // LogCollector returns.
        ArrayList<File> listFilesByTime = (ArrayList<File>) LogCollector.listFilesByTime(srcDir);
        if (listFilesByTime.size() > 0) {
            File latestFile = listFilesByTime.get(listFilesByTime.size() - 1);
            // Prefer the newest directory over a trailing plain file
            if (latestFile.isFile() && listFilesByTime.size() > 1) {
                latestFile = listFilesByTime.get(listFilesByTime.size() - 2);
            }
            // The name is appended with no separator, so dstPath must already end in one.
            LogCollector.copyDir(latestFile, new StringBuilder(dstPath).append(latestFile.getName()).toString());
        }
    }

    public static String getConnsysLogDir() {
        String ret = "/data/debuglogger/connsyslog/fw";
        // Only API level 29 uses the sdcard location; every other level keeps the /data path.
        if (Build.VERSION.SDK_INT == 29)
            ret = "/sdcard/debuglogger/connsyslog/fw";
        Log.d(TAG, "will return val :" + ret);
        return ret;
    }

    public static String getTimestamp() {
        Date date = new Date();
        // Formats in the default time zone as fixed-width digits, e.g. 8 date digits, "_", 6 time
        // digits, 15 characters in all.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sdf.format(date);
    }

    // Polls the property for up to 15 seconds until it has the expected value
    public static boolean waitForProperty(String property, String value) {
        long waitStart = System.currentTimeMillis();
        while (System.currentTimeMillis() - waitStart < 15 * 1000) {
            // An unset property reads as "0", so waiting for the value "0" succeeds at once when
            // the property is missing.
            String propVal = SystemProperties.get(property, "0");
            if (TextUtils.equals(propVal, value)) {
                return true;
            }
        }
        return false;
    }

    public static String getMobileLogDir() {
        String ret = "/data/debuglogger/mobilelog";
        if (Build.VERSION.SDK_INT == 29)
            ret = "/sdcard/debuglogger/mobilelog";
        Log.d(TAG, "will return val :" + ret);
        return ret;
    }

    public static String getMdlogDir() {
        String ret = "/data/debuglogger/mdlog1";
        if (Build.VERSION.SDK_INT == 29)
            ret = "/sdcard/debuglogger/mdlog1";
        // Checked after the SDK test, so on this platform the vendor path wins on every API level.
        if (isOPlatform)
            ret = "/data/vendor/mdl_coll";
        Log.d(TAG, "will return val :" + ret);
        return ret;
    }

    public static String getSapLogDir() {
        // Left empty unless isOPlatform holds.
        String ret = "";
        if (isOPlatform)
            ret = "/data/vendor/sap_log";
        Log.d(TAG, "will return val :" + ret);
        return ret;
    }

    public static String getNetLogDir() {
        String ret = "/data/debuglogger/netlog";
        if (Build.VERSION.SDK_INT == 29)
            ret = "/sdcard/debuglogger/netlog";
        Log.d(TAG, "will return val :" + ret);
        return ret;
    }

    public static void resetDevModeState(Context context) {
        SharedPreferences config = context.getSharedPreferences("catch_log", Context.MODE_PRIVATE);
        String initDevModeState = config.getString("init_dev_mode_state", "");
        // The marker is only set by sendAdbCommand when it turned developer settings on. Without
        // it, settings the user enabled are left untouched.
        if (TextUtils.isEmpty(initDevModeState)) {
            return;
        }
        int devModeSetting = 0;
        Settings.Global.putInt(context.getContentResolver(), "development_settings_enabled", devModeSetting);
        SharedPreferences.Editor editor = config.edit();
        // Clearing the marker makes a second call a no-op.
        editor.putString("init_dev_mode_state", "");
        editor.commit();
    }

    public static void restoreLogSize(Context context) {
        SharedPreferences config = context.getSharedPreferences("catch_log", Context.MODE_PRIVATE);
        // Defaults to 262144 (256 * 1024) when nothing was saved.
        String initLogSize = config.getString("init_log_size", String.valueOf(256 * 1024));
        Logger.info("CatchLogUtils", "restore log size: " + initLogSize);
        SystemProperties.set("persist.logd.size", initLogSize);
        // The size property alone does not resize the buffer; starting logd-reinit through init
        // applies it.
        SystemProperties.set("ctl.start", "logd-reinit");
        SharedPreferences.Editor editor = config.edit();
        // Resets the saved value, so a later call with nothing new saved writes 262144 again.
        editor.putString("init_log_size", String.valueOf(256 * 1024));
        editor.commit();
    }

    public static void sendSecretCodeBroadcast(Context context) {
        // The receiving package depends on hasMiuiOsName, so the same code reaches one of two
        // apps.
        Intent intent = new Intent(secretCodeAction, Uri.parse("android_secret_code://284"));
        if (hasMiuiOsName) {
            // FLAG_INCLUDE_STOPPED_PACKAGES: a stopped receiver package still gets the broadcast.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setPackage("com.miui.bugreport");
        } else {
            intent.setPackage("com.alravio.catchlog");
        }
        context.sendBroadcast(intent);
    }

    public static void sendAdbCommand(Context context, String cmd_name, int cmd_target) {
        // Reading 0 when the setting is absent treats it as off.
        boolean devModeState = Settings.Global.getInt(context.getContentResolver(), "development_settings_enabled", 0) == 1;
        if (!devModeState) {
            SharedPreferences config = context.getSharedPreferences("catch_log", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = config.edit();
            // Writes the marker before enabling the setting, so resetDevModeState can later turn
            // it back off.
            editor.putString("init_dev_mode_state", String.valueOf(0));
            editor.commit();
            int devModeSetting = 1;
            Settings.Global.putInt(context.getContentResolver(), "development_settings_enabled", devModeSetting);
        }
        Intent intent = new Intent("com.debug.loggerui.ADB_CMD");
        intent.putExtra("cmd_name", cmd_name);
        intent.putExtra("cmd_target", cmd_target);
        // An explicit component means only that receiver gets cmd_name and cmd_target.
        intent.setComponent(new ComponentName("com.debug.loggerui", "com.debug.loggerui.framework.LogReceiver"));
        context.sendBroadcast(intent);
    }

    public static void sendResultToBugReport(Context context, boolean result, String state, String secretCode) {
        Logger.info("CatchLogUtils", "sendResult2BugReport host: " + secretCode + " state: " + state + " result: " + result);
        Intent intent = new Intent(API_SET_CATCH_LOG_RESULT);
        intent.setPackage("com.miui.bugreport");
        intent.putExtra("extra_state", state);
        intent.putExtra("extra_is_success", result);
        intent.putExtra("extra_secret_code", secretCode);
        // setFlags replaces any flags on the intent; this one also lets the broadcast reach the
        // bug-report package while it is stopped.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }
    
}
