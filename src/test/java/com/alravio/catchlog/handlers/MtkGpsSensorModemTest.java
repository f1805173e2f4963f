/*
 * Tests for GPS 477477, sensor 334334 and modem 995995 on mt6789 hardware, each checking the debug
 * logger's recorded commands. dialThenLogger dials with the given extras and sets the named
 * running property to the given value, which the handler waits for before reporting. Phone.results
 * holds "code action success" strings, and Phone also exposes screens and a bug report count.
 */
package com.alravio.catchlog.handlers;

import static com.alravio.catchlog.Phone.prop;
import static org.junit.Assert.assertEquals;

import com.alravio.catchlog.Phone;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import unnamed.AppConfig;
import unnamed.ModemLogHandler;

/** GPS, sensor and modem on an MTK phone: commands to its debug logger, then waits for it. */
@RunWith(RobolectricTestRunner.class)
public class MtkGpsSensorModemTest {
    @Before
    public void mediaTek() {
        ShadowSystemProperties.override("ro.boot.hardware", "mt6789");
    }

    @Test
    public void gpsStartAndStopCommandTheLoggerAndReportWhenItFollows() {
        Phone.dialThenLogger("vendor.gpsdbglog.enable", "1", "477477", "extra_action", "start");
        Phone.dialThenLogger("vendor.gpsdbglog.enable", "0", "477477", "extra_action", "stop");
        // The second word of each command is fixed per action: 17 for an explicit GPS start and
        // stop.
        assertEquals(Arrays.asList("start 17", "stop 17"), Phone.loggerCommands());
        assertEquals(Arrays.asList("477477 start true", "477477 stop true"), Phone.results());
        // Only the stop files a bug report, so two dials give a count of 1.
        assertEquals(1, Phone.bugreports());
        assertEquals(Arrays.asList("GPS log started", "GPS log stopped and saved"), Phone.screens());
    }

    @Test
    public void gpsCodeAloneTogglesThroughTheLogger() {
        // A bare dial with the enable property unset takes the start branch with target 16, not
        // the 17 sent by an explicit start.
        Phone.dial("477477");
        // Setting the flag by hand makes the next bare dial take the stop branch.
        ShadowSystemProperties.override("vendor.gpsdbglog.enable", "1");
        Phone.dialThenLogger("vendor.gpsdbglog.enable", "0", "477477");
        assertEquals(Arrays.asList("start 16", "stop 17"), Phone.loggerCommands());
        assertEquals(Arrays.asList("GPS log started", "GPS log stopped and saved"), Phone.screens());
    }

    @Test
    public void sensorStartAndStopCommandTheLogger() {
        Phone.dialThenLogger("vendor.MB.running", "1", "334334", "extra_action", "start");
        Phone.dialThenLogger("vendor.MB.running", "0", "334334", "extra_action", "stop");
        assertEquals(Arrays.asList("start 1", "stop 1"), Phone.loggerCommands());
        assertEquals(Arrays.asList("334334 start true", "334334 stop true"), Phone.results());
    }

    @Test
    public void modemIgnoresTheMaskAndCommandsTheLogger() {
        Phone.dialThenLogger("vendor.mdlogger.Running", "1", "995995", "extra_action", "start", "extra_flag", 2);
        // With extra_flag 2 the diag log mask property stays unset on this hardware.
        assertEquals("", prop("persist.logd.diag.logmask"));
        ((ModemLogHandler) AppConfig.Holder.INSTANCE.handlers.get("995995")).lastRequestTime = 0;
        Phone.dialThenLogger("vendor.mdlogger.Running", "0", "995995", "extra_action", "stop", "extra_flag", 2);
        assertEquals(Arrays.asList("start -1", "stop -1"), Phone.loggerCommands());
        assertEquals(Arrays.asList("995995 start true", "995995 stop true"), Phone.results());
        assertEquals(1, Phone.bugreports());

        ((ModemLogHandler) AppConfig.Holder.INSTANCE.handlers.get("995995")).lastRequestTime = 0;
        // The running flag is set by hand so the following bare dial takes the stop path, which
        // adds a third "stop -1".
        ShadowSystemProperties.override("vendor.mdlogger.Running", "1");
        Phone.dialThenLogger("vendor.mdlogger.Running", "0", "995995");
        assertEquals(Arrays.asList("start -1", "stop -1", "stop -1"), Phone.loggerCommands());
    }
}
