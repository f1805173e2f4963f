/*
 * Tests for GPS 477477 and modem 995995 with ro.boot.hardware set to o1. Both use dialThenLogger,
 * so each dial is followed by the logger's running property changing to the given value. Both send
 * logger target -1 here, whereas GPS sends 17 on mt6789.
 */
package com.alravio.catchlog.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alravio.catchlog.Phone;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** GPS and modem on an O-platform phone. */
@RunWith(RobolectricTestRunner.class)
public class OPlatformGpsModemTest {
    @Before
    public void oPlatform() {
        ShadowSystemProperties.override("ro.boot.hardware", "o1");
    }

    @Test
    public void gpsStartAndStopCommandTheLoggerAndCopyThePolarisLogs() {
        long mark = Phone.shellMark();
        Phone.dialThenLogger("vendor.gpsdbglog.enable", "1", "477477", "extra_action", "start");
        Phone.dialThenLogger("vendor.gpsdbglog.enable", "0", "477477", "extra_action", "stop");
        assertEquals(Arrays.asList("start -1", "stop -1"), Phone.loggerCommands());
        assertEquals("477477 start true", Phone.results().get(0));
        assertEquals(1, Phone.bugreports());
        String shell = Phone.shellSince(mark);
        // The GPS stop copies the log files matched by the glob into the common logs folder.
        assertTrue(shell, shell.contains("cp -rf /data/data/com.xiaomi.gnss.polaris/files/logs/polaris.* /sdcard/MIUI/debug_log/common/logs/"));
    }

    @Test
    public void modemStartAndStopCommandTheLoggerAndReport() {
        Phone.dialThenLogger("vendor.mdlogger.Running", "1", "995995", "extra_action", "start");
        // The stop is dialed as 9959952, not 995995, and its result carries that longer code. Its
        // screen text names /sdcard/diag_logs.
        Phone.dialThenLogger("vendor.mdlogger.Running", "0", "9959952", "extra_action", "stop");
        assertEquals(Arrays.asList("start -1", "stop -1"), Phone.loggerCommands());
        assertEquals(Arrays.asList("995995 start true", "9959952 stop true"), Phone.results());
        assertEquals(Arrays.asList("Modem log started", "Stop to dump modem_custom's log to /sdcard/diag_logs"), Phone.screens());
    }
}
