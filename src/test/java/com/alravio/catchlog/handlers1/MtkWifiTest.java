package com.alravio.catchlog.handlers1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemProperties;

import com.alravio.catchlog.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

/** Wifi code 9434 on a MediaTek phone: the netlog branches; the video code is ignored here. */
@RunWith(RobolectricTestRunner.class)
public class MtkWifiTest {
    private static final String NETLOG = "vendor.mtklog.netlog.Running";
    private static final String COPY_WIFI_TEMP = "< cp -rf /data/log_wifi_temp /sdcard/MIUI/debug_log/common/wlan_logs/";

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.boot.hardware", "mt6789");
        ShadowSystemProperties.override("debug.catchlog.trace_address", "127.0.0.1");
    }

    /** Dials 9434; once the handler has run, the logger app turns netlog to `netlog`. */
    private static void dialThenNetlog(String netlog, String... extras) {
        Intent intent = Phone.secretCode("9434");
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        Phone.send(intent);
        ShadowLooper.idleMainLooper();
        ShadowSystemProperties.override(NETLOG, netlog);
        Phone.settle(60);
    }

    /** The log app's commands sent so far, as "name target". */
    private static List<String> adbCommands() {
        List<String> out = new ArrayList<>();
        for (Intent i : Seen.broadcasts("com.debug.loggerui.ADB_CMD", "com.debug.loggerui"))
            out.add(i.getStringExtra("cmd_name") + " " + i.getIntExtra("cmd_target", 0));
        return out;
    }

    @Test
    public void enhancedLogStartOnlyReportsAndStopCopiesReportsThenBugReportAndToast() {
        ShadowSystemProperties.override("persist.vendor.wifienhancelog", "1");
        long mark = Phone.shellMark();
        Phone.dial("9434", "extra_action", "start", "extra_caller", "miuibugreport");
        assertFalse(Phone.shellSince(mark).contains("cp -rf"));
        assertEquals(Arrays.asList("start=true"), Seen.results("9434"));

        mark = Phone.shellMark();
        Phone.dial("9434", "extra_action", "stop", "extra_caller", "miuibugreport");
        String shell = Phone.shellSince(mark);
        assertTrue(shell, shell.contains("< tracepath -n -m 4 -l 1500 127.0.0.1"));
        assertTrue(shell, shell.contains(COPY_WIFI_TEMP));
        assertTrue(shell, shell.contains("< cp -rf /data/connsyslog/bootupLog/* /sdcard/MIUI/debug_log/common/wlan_logs/"));
        assertTrue(shell, shell.contains("< cp -rf /data/vendor/wlan_logs /sdcard/MIUI/debug_log/common/"));
        assertEquals(Arrays.asList("start=true", "stop=true"), Seen.results("9434"));
        assertEquals(1, Seen.bugreports());
        assertEquals("CitForToastActivity: WLAN logs saved to debug_log/common/wlan_logs", Seen.screen());
    }

    @Test
    public void enhancedLogToggleCopiesWithoutReporting() {
        ShadowSystemProperties.override("persist.vendor.wifienhancelog", "1");
        long mark = Phone.shellMark();
        Phone.dial("9434");
        assertTrue(Phone.shellSince(mark).contains(COPY_WIFI_TEMP));
        assertEquals(1, Seen.bugreports());
        assertEquals("CitForToastActivity: WLAN logs saved to debug_log/common/wlan_logs", Seen.screen());
        assertTrue(Seen.results("9434").isEmpty());
    }

    @Test
    public void startAsksTheLogAppAndReportsOnceNetlogRuns() {
        dialThenNetlog("1", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals(Arrays.asList("start 37"), adbCommands());
        assertEquals(Arrays.asList("start=true"), Seen.results("9434"));
        assertEquals("CitForToastActivity: ", Seen.screen()); // no text on this branch

        Phone.dial("9434", "extra_action", "start", "extra_caller", "miuibugreport", "extra_is_toast", false);
        assertEquals(Arrays.asList("start 37"), adbCommands()); // already running: only reported
        assertEquals(Arrays.asList("start=true", "start=true"), Seen.results("9434"));
        assertNull(Seen.screen());
    }

    @Test
    public void stopWhileNetlogRunsAsksTheLogAppThenReportsAndStopWithoutItOnlyBugReports() {
        ShadowSystemProperties.override(NETLOG, "1");
        dialThenNetlog("0", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertEquals(Arrays.asList("stop 37"), adbCommands());
        assertEquals(Arrays.asList("stop=true"), Seen.results("9434"));
        assertEquals(1, Seen.bugreports());
        assertEquals("CitForToastActivity: ", Seen.screen());

        Phone.dial("9434", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertEquals(1, adbCommands().size());
        assertEquals(1, Seen.results("9434").size());
        assertEquals(2, Seen.bugreports());
    }

    @Test
    public void toggleStartsOrStopsNetlogThroughTheLogApp() {
        Phone.dial("9434");
        assertEquals("CitForToastActivity: start dump wlan log to /sdcard/wlan_logs", Seen.screen());

        ShadowSystemProperties.override(NETLOG, "1");
        dialThenNetlog("0");
        assertEquals(Arrays.asList("start 37", "stop 37"), adbCommands());
        assertEquals("CitForToastActivity: stop dump wlan log to /sdcard/wlan_logs", Seen.screen());
        assertTrue(Seen.results("9434").isEmpty());
    }

    @Test
    public void videoCodeIsIgnored() {
        Phone.dial("992992", "extra_action", "start");
        assertEquals("", SystemProperties.get("debug.offline_log.enable"));
        assertNull(Seen.screen());
        assertTrue(Seen.results("992992").isEmpty());
    }
}
