/*
 * Checks the GPS and sensor codes on qcom hardware, where each switches the diag offline log under
 * its own module name. The tests read back properties, on-screen text, result reports, bug report
 * requests and shell commands run after a shell mark. A GPS start also copies tcpdump captures
 * into a wlan_logs folder, and a sensor stop creates and empties a sensor_logs folder. Start and
 * stop extras report results, while a bare code toggles the log and reports nothing.
 */
package com.alravio.catchlog.handlers;

import static com.alravio.catchlog.Phone.prop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alravio.catchlog.Phone;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** GPS 477477 and sensor 334334 on a Qualcomm phone: the diag offline log. */
@RunWith(RobolectricTestRunner.class)
public class GpsSensorQcomTest {
    @Before
    public void qualcomm() {
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
    }

    @Test
    public void gpsStartFromBugReportStartsTheDiagLogAndReports() {
        // The mark is taken before the dial, so the checked shell lines come only from this start.
        long mark = Phone.shellMark();
        Phone.dial("477477", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals("gps", prop("debug.offline_log.module"));
        assertEquals("true", prop("debug.offline_log.enable"));
        assertEquals("false", prop("debug.sensors.diag_buffer_log"));
        assertEquals("diag_mdlog_start", prop("ctl.start"));
        assertEquals(Arrays.asList("477477 start true"), Phone.results());
        assertEquals(Arrays.asList("GPS log started"), Phone.screens());
        String shell = Phone.shellSince(mark);
        assertTrue(shell, shell.contains("mkdir -p /sdcard/MIUI/debug_log/common/wlan_logs/"));
        assertTrue(shell, shell.contains("cp -f /data/vendor/wlan_logs/tcpdump.* /sdcard/MIUI/debug_log/common/wlan_logs/"));
    }

    @Test
    public void gpsStartWhileLoggingOnlyReportsAndToastCanBeTurnedOff() {
        // vendor.gpsdbglog.enable at 1 counts as already logging, so start only reports: no
        // service is started and, with the toast extra false, no text is shown.
        ShadowSystemProperties.override("vendor.gpsdbglog.enable", "1");
        Phone.dial("477477", "extra_action", "start", "extra_is_toast", false);
        assertEquals(Arrays.asList("477477 start true"), Phone.results());
        assertEquals("", prop("ctl.start"));
        assertEquals(Collections.emptyList(), Phone.screens());
    }

    @Test
    public void gpsStopUndoesTheStartAndAsksForABugReportUnlessTold() {
        // The log is marked on, so stop acts and asks once for a bug report; the second stop, with
        // extra_is_catch_284 false, leaves the count at 1.
        ShadowSystemProperties.override("debug.offline_log.enable", "true");
        Phone.dial("477477", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertEquals("null", prop("debug.offline_log.module"));
        assertEquals("false", prop("debug.offline_log.enable"));
        assertEquals("true", prop("debug.sensors.diag_buffer_log"));
        assertEquals("diag_mdlog_stop", prop("ctl.start"));
        assertEquals(Arrays.asList("477477 stop true"), Phone.results());
        assertEquals(Arrays.asList("GPS log stopped and saved"), Phone.screens());
        assertEquals(1, Phone.bugreports());

        Phone.dial("477477", "extra_action", "stop", "extra_is_catch_284", false);
        assertEquals(1, Phone.bugreports());
    }

    @Test
    public void gpsCodeAloneTogglesTheLog() {
        // A bare dial starts the log, and a second one stops it and asks for one bug report, with
        // no results reported.
        Phone.dial("477477");
        assertEquals("true", prop("debug.offline_log.enable"));
        assertEquals(Arrays.asList("GPS log started"), Phone.screens());
        Phone.dial("477477");
        assertEquals("false", prop("debug.offline_log.enable"));
        assertEquals(Arrays.asList("GPS log stopped and saved"), Phone.screens());
        assertEquals(1, Phone.bugreports());
        assertEquals(Collections.emptyList(), Phone.results());
    }

    @Test
    public void sensorStartThenStopPacksTheDumps() {
        Phone.dial("334334", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals("sensor", prop("debug.offline_log.module"));
        assertEquals("true", prop("debug.offline_log.enable"));
        assertEquals(Arrays.asList("Sensor log started"), Phone.screens());

        long mark = Phone.shellMark();
        Phone.dial("334334", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertEquals("false", prop("debug.offline_log.enable"));
        assertEquals("diag_mdlog_stop", prop("ctl.start"));
        assertEquals(Arrays.asList("334334 start true", "334334 stop true"), Phone.results());
        assertEquals(Arrays.asList("Sensor log stopped and saved"), Phone.screens());
        assertEquals(1, Phone.bugreports());
        String shell = Phone.shellSince(mark);
        assertTrue(shell, shell.contains("mkdir -p /sdcard/MIUI/debug_log/common/sensor_logs/"));
        assertTrue(shell, shell.contains("rm -rf /sdcard/MIUI/debug_log/common/sensor_logs/*"));
    }

    @Test
    public void sensorCodeAloneTogglesAndAStopWithNothingRunningReportsNothing() {
        // A stop with nothing running reports nothing, starts no service, and leaves a null entry
        // in screens ahead of the two toggle toasts.
        Phone.dial("334334", "extra_action", "stop");
        assertEquals(Collections.emptyList(), Phone.results());
        assertEquals("", prop("ctl.start"));

        Phone.dial("334334");
        assertEquals("sensor", prop("debug.offline_log.module"));
        Phone.dial("334334");
        assertEquals("null", prop("debug.offline_log.module"));
        assertEquals(Arrays.asList(null, "Sensor log started", "Sensor log stopped and saved"), Phone.screens());
    }
}
