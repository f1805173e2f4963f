/*
 * Tests for wifi code 9434 on mt6789 hardware across its branches. With
 * persist.vendor.wifienhancelog at 1, a stop or a bare dial copies log folders, files a bug report
 * and toasts. Otherwise the code starts or stops netlog through the logger, gated by NETLOG. An
 * explicit start or stop with extra_caller miuibugreport reports a result, while a bare dial
 * toggles and shows a message without reporting. Code 992992 changes nothing here.
 */
package com.alravio.catchlog.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.alravio.catchlog.Phone;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** Wifi code 9434 on a MediaTek phone: the netlog branches; the video code is ignored here. */
@RunWith(RobolectricTestRunner.class)
public class MtkWifiTest {
    private static final String NETLOG = "vendor.mtklog.netlog.Running";
    /**
     * The leading "< " matches how commands appear in Phone's shell record, and the other copy
     * checks use the same prefix.
     */
    private static final String COPY_WIFI_TEMP = "< cp -rf /data/log_wifi_temp /sdcard/MIUI/debug_log/common/wlan_logs/";

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.boot.hardware", "mt6789");
        // A fixed loopback address makes the tracepath command issued on the enhanced-log stop
        // exact enough to match.
        ShadowSystemProperties.override("debug.catchlog.trace_address", "127.0.0.1");
    }

    @Test
    public void enhancedLogStartOnlyReportsAndStopCopiesReportsThenBugReportAndToast() {
        ShadowSystemProperties.override("persist.vendor.wifienhancelog", "1");
        long mark = Phone.shellMark();
        Phone.dial("9434", "extra_action", "start", "extra_caller", "miuibugreport");
        // On the enhanced-log branch a start copies nothing and only reports.
        assertFalse(Phone.shellSince(mark).contains("cp -rf"));
        assertEquals(Arrays.asList("9434 start true"), Phone.results());

        mark = Phone.shellMark();
        Phone.dial("9434", "extra_action", "stop", "extra_caller", "miuibugreport");
        String shell = Phone.shellSince(mark);
        // The stop traces the path to the configured address and copies three log locations into
        // the common wlan_logs folder.
        assertTrue(shell, shell.contains("< tracepath -n -m 4 -l 1500 127.0.0.1"));
        assertTrue(shell, shell.contains(COPY_WIFI_TEMP));
        assertTrue(shell, shell.contains("< cp -rf /data/connsyslog/bootupLog/* /sdcard/MIUI/debug_log/common/wlan_logs/"));
        assertTrue(shell, shell.contains("< cp -rf /data/vendor/wlan_logs /sdcard/MIUI/debug_log/common/"));
        assertEquals(Arrays.asList("9434 start true", "9434 stop true"), Phone.results());
        assertEquals(1, Phone.bugreports());
        assertEquals("WLAN logs saved to debug_log/common/wlan_logs", Phone.toastScreen());
    }

    @Test
    public void enhancedLogToggleCopiesWithoutReporting() {
        ShadowSystemProperties.override("persist.vendor.wifienhancelog", "1");
        long mark = Phone.shellMark();
        Phone.dial("9434");
        assertTrue(Phone.shellSince(mark).contains(COPY_WIFI_TEMP));
        assertEquals(1, Phone.bugreports());
        assertEquals("WLAN logs saved to debug_log/common/wlan_logs", Phone.toastScreen());
        // A bare dial on this branch copies, files a bug report and toasts, but sends no result
        // broadcast.
        assertTrue(Phone.results().isEmpty());
    }

    @Test
    public void startAsksTheLogAppAndReportsOnceNetlogRuns() {
        // The start sends logger target 37 and reports success once NETLOG reads 1.
        Phone.dialThenLogger(NETLOG, "1", "9434", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals(Arrays.asList("start 37"), Phone.loggerCommands());
        assertEquals(Arrays.asList("9434 start true"), Phone.results());
        assertEquals("", Phone.toastScreen()); // no text on this branch

        // NETLOG is still 1 from the first dial, so this start sends no logger command, and
        // extra_is_toast false keeps every screen away.
        Phone.dial("9434", "extra_action", "start", "extra_caller", "miuibugreport", "extra_is_toast", false);
        assertEquals(Arrays.asList("start 37"), Phone.loggerCommands()); // already running: only reported
        assertEquals(Arrays.asList("9434 start true", "9434 start true"), Phone.results());
        assertTrue(Phone.screens().isEmpty());
    }

    @Test
    public void stopWhileNetlogRunsAsksTheLogAppThenReportsAndStopWithoutItOnlyBugReports() {
        ShadowSystemProperties.override(NETLOG, "1");
        Phone.dialThenLogger(NETLOG, "0", "9434", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertEquals(Arrays.asList("stop 37"), Phone.loggerCommands());
        assertEquals(Arrays.asList("9434 stop true"), Phone.results());
        assertEquals(1, Phone.bugreports());
        assertEquals("", Phone.toastScreen());

        // NETLOG now reads 0, so this stop sends no logger command and no result, yet it still
        // adds a second bug report.
        Phone.dial("9434", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertEquals(1, Phone.loggerCommands().size());
        assertEquals(1, Phone.results().size());
        assertEquals(2, Phone.bugreports());
    }

    @Test
    public void toggleStartsOrStopsNetlogThroughTheLogApp() {
        // With NETLOG unset, the bare dial starts netlog and shows the start message.
        Phone.dial("9434");
        assertEquals("start dump wlan log to /sdcard/wlan_logs", Phone.toastScreen());

        // Set by hand so the next bare dial takes the stop branch, sending "stop 37" with no
        // result broadcast.
        ShadowSystemProperties.override(NETLOG, "1");
        Phone.dialThenLogger(NETLOG, "0", "9434");
        assertEquals(Arrays.asList("start 37", "stop 37"), Phone.loggerCommands());
        assertEquals("stop dump wlan log to /sdcard/wlan_logs", Phone.toastScreen());
        assertTrue(Phone.results().isEmpty());
    }

    @Test
    public void videoCodeIsIgnored() {
        Phone.dial("992992", "extra_action", "start");
        assertEquals("", SystemProperties.get("debug.offline_log.enable"));
        assertTrue(Phone.screens().isEmpty());
        assertTrue(Phone.results().isEmpty());
    }
}
