/*
 * Keeps WLAN log switches as booleans in the "wlan_log_status" preferences, and starts or stops
 * the cnss_diag and tcpdump captures through vendor properties. The two readers differ only in
 * where they read: this app's own preferences, or the same-named file in another package. Both
 * treat any failure as false. The start and stop methods write "true" or "false" and only log a
 * failed write.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.util.Log;

public class WifiLogHelper {

    private static final String WLAN_LOG_SP_NAME = "wlan_log_status";
    private static final String TAG = "WifiHelper";

    public static boolean isWlanLogEnabled(Context context, String preferenceKey) {
        boolean bWlanLogEnabled;
        try {
            // A key that was never set also reads as false.
            bWlanLogEnabled = context.getSharedPreferences(WLAN_LOG_SP_NAME, Context.MODE_PRIVATE).getBoolean(preferenceKey, false);
        } catch (Exception e) {
            Log.e(TAG, "Exception for get catch wlan logs status:" + e);
            bWlanLogEnabled = false;
        }
        return bWlanLogEnabled;
    }

    public static boolean isCloudWlanLogEnabled(Context context, String preferenceKey) {
        boolean cloudWlanLogEnabled;
        try {
            // Reads the same-named preferences from com.miui.daemon. A missing package or a read
            // failure yields false.
            cloudWlanLogEnabled = context.createPackageContext("com.miui.daemon", Context.CONTEXT_IGNORE_SECURITY).getSharedPreferences(WLAN_LOG_SP_NAME, Context.MODE_PRIVATE).getBoolean(preferenceKey, false);
        } catch (Exception e) {
            Log.e(TAG, "Exception for get cloud control wlan logs status:" + e);
            cloudWlanLogEnabled =  false;
        }
        return cloudWlanLogEnabled;
    }

    public static void setWlanLogEnabled(Context context, String preferenceKey, boolean enabled) {
        // commit writes synchronously, and its result is not checked.
        SharedPreferences.Editor edit = context.getSharedPreferences(WLAN_LOG_SP_NAME, Context.MODE_PRIVATE).edit();
        edit.putBoolean(preferenceKey, enabled);
        edit.commit();
    }

    /**
     * Each start and stop pair sets the same property, so the last call wins; nothing here reads
     * the property back.
     */
    public static void startCnssDiag() {
        try {
            Log.i(TAG, "set persist.vendor.cnss_diag.enable to true");
            SystemProperties.set("persist.vendor.cnss_diag.enable", "true");
        } catch (Exception e) {
            Log.e(TAG, "Exception for start service: " + e);
        }
    }

    public static void startTcpdump() {
        try {
            Log.i(TAG, "set persist.vendor.tcpdump.enable to true");
            SystemProperties.set("persist.vendor.tcpdump.enable", "true");
        } catch (Exception e) {
            Log.e(TAG, "Exception for start service: " + e);
        }
    }

    public static void stopCnssDiag() {
        try {
            Log.i(TAG, "set persist.vendor.cnss_diag.enable to false");
            SystemProperties.set("persist.vendor.cnss_diag.enable", "false");
        } catch (Exception e) {
            Log.e(TAG, "Exception for stop service: " + e);
        }
    }

    public static void stopTcpdump() {
        try {
            Log.i(TAG, "set persist.vendor.tcpdump.enable to false");
            SystemProperties.set("persist.vendor.tcpdump.enable", "false");
        } catch (Exception e) {
            Log.e(TAG, "Exception for stop service: " + e);
        }
    }
}
