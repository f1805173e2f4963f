/*
 * Tests for wifi 9434 and video 992992 on o1 hardware. Wifi takes the netlog path, which shows up
 * as an ADB_CMD broadcast to the logger UI package with cmd_target 37. Video start sets six tag
 * and mask properties and the offline-log properties, and stop lowers the tags and masks again.
 * xring() reads those six properties back as one space-separated string.
 */
package com.alravio.catchlog.handlers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemProperties;

import com.alravio.catchlog.Phone;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** Wifi code 9434 and video code 992992 on an O-platform phone. */
@RunWith(RobolectricTestRunner.class)
public class OPlatformWifiVideoTest {
    /**
     * The order matters because xring() joins the values in this order and the expected strings
     * follow it.
     */
    private static final String[] XRING = {"log.tag.C2X", "log.tag.X_VPU", "vendor.xring.vpu.c2x.log.infomask",
            "vendor.xring.vpu.c2x.log.debugmask", "vendor.xring.vpu.sdk.log.infomask", "vendor.xring.vpu.sdk.log.debugmask"};

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.boot.hardware", "o1");
        ShadowSystemProperties.override("debug.catchlog.trace_address", "127.0.0.1");
    }

    private static String xring() {
        StringBuilder sb = new StringBuilder();
        for (String k : XRING) sb.append(SystemProperties.get(k)).append(' ');
        // trim drops the trailing space. With all six properties unset, the six appended spaces
        // trim away to nothing.
        return sb.toString().trim();
    }

    @Test
    public void wifiCodeTakesTheNetlogPath() {
        Phone.dial("9434");
        // get(0) is the first ADB_CMD broadcast, and for a bare dial it carries the start command.
        Intent adb = Phone.broadcasts("com.debug.loggerui.ADB_CMD", "com.debug.loggerui").get(0);
        assertEquals("start", adb.getStringExtra("cmd_name"));
        assertEquals(37, adb.getIntExtra("cmd_target", 0));
        assertEquals("start dump wlan log to /sdcard/wlan_logs", Phone.toastScreen());
    }

    @Test
    public void videoStartAndStopSwitchTheOPlatformLogTags() {
        Phone.dial("992992", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals("DEBUG DEBUG 0xFFFFFFFFFFFFFFFF 0xFFFFFFFFFFFFFFFF 0xFFFFFFFF 0xFFFFFFFF", xring());
        assertEquals("true video", SystemProperties.get("debug.offline_log.enable") + " " + SystemProperties.get("debug.offline_log.module"));
        // The concatenation checks both properties at once: neither is set on this hardware.
        assertEquals("", SystemProperties.get("vendor.qc2.log.msg") + SystemProperties.get("ctl.start"));
        assertEquals("Video log started", Phone.toastScreen());

        Phone.dial("992992", "extra_action", "stop", "extra_caller", "miuibugreport");
        // Stop drops both tags to WARN and every mask to 0.
        assertEquals("WARN WARN 0 0 0 0", xring());
        assertEquals("false", SystemProperties.get("debug.offline_log.enable"));
        assertEquals("Video log stopped and saved", Phone.toastScreen());
        assertEquals(Arrays.asList("992992 start true", "992992 stop true"), Phone.results());
        assertEquals(1, Phone.bugreports());
    }
}
