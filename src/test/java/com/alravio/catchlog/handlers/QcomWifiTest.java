/*
 * Tests the wifi secret-code handlers under Robolectric. Each test dials codes through the Phone
 * helper and then checks the side effects: system properties, the wlan_log_status preferences, a
 * global setting, broadcasts, shell commands, screens, toasts, bug reports and reported results.
 * setUp makes the board read as qcom, with a trace address and first API level 35. It also
 * registers a WifiService stub as a hidden system service, so monitor-mode calls land in fields
 * the tests can read. Tests that check shell output take Phone.shellMark() before the dial, so
 * Phone.shellSince(mark) holds only the commands of that dial.
 */
package com.alravio.catchlog.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;

import com.alravio.catchlog.Phone;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

/** Wifi codes 9434, 94343424, 94342 and the 7070 path on a Qualcomm phone. */
@RunWith(RobolectricTestRunner.class)
public class QcomWifiTest {
    /** The phone's hidden wifi service: answers setMonitorMode with `answer`. */
    public static class WifiService {
        /**
         * mode starts at -9, a value no handler path in these tests passes, so asserting -9 shows
         * setMonitorMode was never called.
         */
        public int mode = -9, answer;

        /**
         * Keeps the modules argument and ignores seconds. It returns whatever answer the test set,
         * which selects the success toast, the failure toast or no toast.
         */
        public int setMonitorMode(int modules, int seconds) {
            mode = modules;
            return answer;
        }
    }

    private Application app;
    /**
     * JUnit builds a new test instance for each test, so every test starts with mode -9 and answer
     * 0.
     */
    private final WifiService wifi = new WifiService();

    @Before
    public void setUp() {
        // Setting first_api_level 35 together with ro.hardware.wlan.vendor qcom makes the vendor
        // check pass; the vendor-key test changes both values to show the dependency.
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
        ShadowSystemProperties.override("debug.catchlog.trace_address", "127.0.0.1");
        ShadowSystemProperties.override("ro.product.first_api_level", "35");
        ShadowSystemProperties.override("ro.hardware.wlan.vendor", "qcom");
        // The stub is registered on the base context so that system-service lookups made through
        // the application find it.
        app = RuntimeEnvironment.getApplication();
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService("MiuiWifiService", wifi);
    }

    @Test
    public void startFromBugReportStartsCaptureAndVerboseLogAndReports() {
        // The tag id 3782 is what leads to monitor mode being set; the start without a tag id
        // leaves mode at -9.
        Phone.dial("9434", "extra_action", "start", "extra_caller", "miuibugreport", "extra_tagId", 3782);

        // Neither service is running here, so start enables both persist properties.
        assertEquals("true", SystemProperties.get("persist.vendor.cnss_diag.enable"));
        assertEquals("true", SystemProperties.get("persist.vendor.tcpdump.enable"));
        SharedPreferences status = app.getSharedPreferences("wlan_log_status", 0);
        // The user_enabled_* keys record that this start turned a service on, and the *_status
        // keys record that capture is wanted.
        for (String key : Arrays.asList("user_enabled_cnss_diag", "wlan_user_cnss_diag_status", "user_enabled_tcpdump", "wlan_user_tcpdump_status"))
            assertTrue(key, status.getBoolean(key, false));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "catch_wifi_log_in_progress", 0));
        // Verbose logging is turned on by a secret-code broadcast to settings that carries code
        // 94342 and enable=true.
        List<Intent> verbose = Phone.broadcasts("android.provider.Telephony.SECRET_CODE", "com.android.settings");
        assertEquals("android_secret_code://94342", verbose.get(0).getDataString());
        assertTrue(verbose.get(0).getBooleanExtra("enable", false));
        // 7 is the module mask the start path passes to setMonitorMode.
        assertEquals(7, wifi.mode);
        // Each reported result reads as code, action and success flag.
        assertEquals(Arrays.asList("9434 start true"), Phone.results());
        assertTrue(Phone.screens().isEmpty());
    }

    @Test
    public void startRecordsOnlyTheServicesItStartedItself() {
        // cnss_diag already runs, so start leaves its persist property unset (read back as "") and
        // writes no user_enabled_cnss_diag key. The status key and both tcpdump keys are still
        // written.
        ShadowSystemProperties.override("init.svc.vendor.cnss_diag", "running");
        Phone.dial("9434", "extra_action", "start", "extra_caller", "miuibugreport");

        assertEquals("", SystemProperties.get("persist.vendor.cnss_diag.enable"));
        SharedPreferences status = app.getSharedPreferences("wlan_log_status", 0);
        assertFalse(status.contains("user_enabled_cnss_diag"));
        assertTrue(status.getBoolean("wlan_user_cnss_diag_status", false));
        assertTrue(status.getBoolean("user_enabled_tcpdump", false));
        assertEquals(-9, wifi.mode); // no tag id: monitor mode untouched
    }

    @Test
    public void stopCollectsUndoesTheStartReportsThenBugReportAndToast() {
        Phone.dial("9434", "extra_action", "start", "extra_caller", "miuibugreport", "extra_tagId", 7449);
        // Both services are marked running after start, so the stop path sees them and turns them
        // off.
        ShadowSystemProperties.override("init.svc.vendor.cnss_diag", "running");
        ShadowSystemProperties.override("init.svc.vendor.tcpdump", "running");
        long mark = Phone.shellMark();
        Phone.dial("9434", "extra_action", "stop", "extra_caller", "miuibugreport", "extra_tagId", 7449);

        String shell = Phone.shellSince(mark);
        // tracepath targets the debug.catchlog.trace_address value from setUp.
        assertTrue(shell, shell.contains("< tracepath -n -m 4 -l 1500 127.0.0.1"));
        assertTrue(shell, shell.contains("< rm -fr /sdcard/MIUI/debug_log/common/wlan_logs /data/vendor/wlan_logs/wifi*"));
        assertTrue(shell, shell.contains("< cat /proc/ath_pktlog/cld > /data/vendor/wlan_logs/wifi-"));
        assertTrue(shell, shell.contains("< cp -rf /data/vendor/wlan_logs /sdcard/MIUI/debug_log/common/"));
        assertEquals("false", SystemProperties.get("persist.vendor.cnss_diag.enable"));
        assertEquals("false", SystemProperties.get("persist.vendor.tcpdump.enable"));
        SharedPreferences status = app.getSharedPreferences("wlan_log_status", 0);
        // The default of true makes this fail when a key is missing, so the keys must be stored as
        // false.
        assertFalse(status.getBoolean("user_enabled_cnss_diag", true) || status.getBoolean("wlan_user_tcpdump_status", true));
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "catch_wifi_log_in_progress", -1));
        // Stop passes 0 as the module mask, clearing monitor mode.
        assertEquals(0, wifi.mode);
        assertEquals(Arrays.asList("9434 start true", "9434 stop true"), Phone.results());
        assertEquals(1, Phone.bugreports());
        assertEquals("WLAN logs saved to debug_log/common/wlan_logs", Phone.toastScreen());
    }

    @Test
    public void toggleCollectsAndToastsWithoutReporting() {
        long mark = Phone.shellMark();
        // With no extras the code acts as a toggle: it collects logs, toasts and files a bug
        // report, but reports no result.
        Phone.dial("9434");

        assertTrue(Phone.shellSince(mark).contains("< cp -rf /data/vendor/wlan_logs /sdcard/MIUI/debug_log/common/"));
        assertEquals("false", SystemProperties.get("debug.offline_log.enable"));
        // The module property holds the literal string "null".
        assertEquals("null", SystemProperties.get("debug.offline_log.module"));
        assertEquals("WLAN logs saved to debug_log/common/wlan_logs", Phone.toastScreen());
        assertEquals(1, Phone.bugreports());
        assertTrue(Phone.results().isEmpty());
    }

    @Test
    public void unknownActionTakesTheCollectionAndTheExtrasTurnOffToastAndBugReport() {
        long mark = Phone.shellMark();
        // An unknown action falls back to collection, as the toggle does, and the two false extras
        // suppress the toast and the bug report.
        Phone.dial("9434", "extra_action", "bogus", "extra_is_toast", false, "extra_is_catch_284", false);

        assertTrue(Phone.shellSince(mark).contains("< cp -rf /data/vendor/wlan_logs"));
        assertTrue(Phone.screens().isEmpty());
        assertEquals(0, Phone.bugreports());
        assertTrue(Phone.results().isEmpty());
        // The start path was not taken, so the cnss_diag property stays unset.
        assertEquals("", SystemProperties.get("persist.vendor.cnss_diag.enable"));
    }

    @Test
    public void wlanVendorKeyFollowsTheFirstApiLevelAndOnlyQcomIsCollected() {
        // At first API level 35 the vendor is read from ro.hardware.wlan.vendor, which is blank
        // here, so nothing is collected. After the level drops to 28, ro.wlan.vendor is read and
        // collection runs.
        ShadowSystemProperties.override("ro.hardware.wlan.vendor", "");
        ShadowSystemProperties.override("ro.wlan.vendor", "qcom");
        long mark = Phone.shellMark();
        Phone.dial("9434");
        assertFalse(Phone.shellSince(mark).contains("cp -rf"));
        assertTrue(Phone.screens().isEmpty());

        ShadowSystemProperties.override("ro.product.first_api_level", "28");
        mark = Phone.shellMark();
        Phone.dial("9434");
        assertTrue(Phone.shellSince(mark).contains("cp -rf"));
        Phone.toastScreen(); // the toast screen opened
    }

    @Test
    public void diagUsbSwitchStopsWhenNoUrlCheckPackageIsPresent() {
        Phone.dial("94343424");

        // With no URL-check package present, the USB diag code only logs this message and returns
        // before touching sys.usb.config.
        assertTrue(ShadowLog.getLogsForTag("WifiCodeHandler").stream().anyMatch(l -> l.msg.equals("Please push UrlSign.xml!")));
        assertEquals("", SystemProperties.get("sys.usb.config"));
        assertTrue(Phone.toasts().isEmpty());
    }

    @Test
    public void monitorModeToastsTheServiceAnswer() {
        wifi.answer = -2; // as when the service is missing: no toast
        Phone.dial("94342");
        assertTrue(Phone.toasts().isEmpty());

        // An answer of 0 gives the success toast and -1 gives the failure toast.
        wifi.answer = 0;
        Phone.dial("94342");
        wifi.answer = -1;
        Phone.dial("94342");
        assertEquals(Arrays.asList("Set monitor mode success!", "Fail to set monitor mode!"), Phone.toasts());
        // Every dial of 94342 passes 7 as the mask.
        assertEquals(7, wifi.mode);
    }

    @Test
    public void disableAllLogsStopsWlanCaptureAndEnableRestartsIt() {
        // The 7070 path runs with uid 1000 mapped to this package and with caller internaltest.
        shadowOf(app.getPackageManager()).setPackagesForUid(1000, "com.jtom.userprobation");
        Phone.dial("7070", "extra_action", "start", "extra_caller", "internaltest");
        assertEquals("false", SystemProperties.get("persist.vendor.cnss_diag.enable"));
        assertEquals("false", SystemProperties.get("persist.vendor.tcpdump.enable"));
        assertEquals("true", SystemProperties.get("persist.vendor.performance.disable.wlan_logs"));
        // Start sets vendor.qc2.log.msg to "0" and stop sets it to "0x33".
        assertEquals("0", SystemProperties.get("vendor.qc2.log.msg"));

        Phone.dial("7070", "extra_action", "stop", "extra_caller", "internaltest");
        assertEquals("true", SystemProperties.get("persist.vendor.cnss_diag.enable"));
        assertEquals("true", SystemProperties.get("persist.vendor.tcpdump.enable"));
        assertEquals("false", SystemProperties.get("persist.vendor.performance.disable.wlan_logs"));
        assertEquals("0x33", SystemProperties.get("vendor.qc2.log.msg"));
    }
}
