/*
 * Checks the charger, battery and video secret codes on qcom hardware by dialing codes with
 * optional extras and reading back the properties, toasts, result reports and broadcasts they
 * leave. Starting a log turns the offline log on for a module, sets a handler-specific debug
 * property and starts diag_mdlog_start through ctl.start; stopping reverses these and starts
 * diag_mdlog_stop. An extra_action of start reports a result line even when nothing needed to
 * change. A bare code only toggles the log and reports nothing.
 */
package com.alravio.catchlog.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.battery.BatteryInfoActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

/** Charger codes 997997, 6485, 73738 and video code 992992 on a Qualcomm phone. */
@RunWith(RobolectricTestRunner.class)
public class ChargerVideoTest {
    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
    }

    /**
     * Joins each key as key=value with single spaces and trims the last space, so one string
     * compare checks several properties; an unset key shows as "key=" because the get returns an
     * empty string.
     */
    private static String props(String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) sb.append(k).append('=').append(SystemProperties.get(k)).append(' ');
        return sb.toString().trim();
    }

    /**
     * Expected state after a start: offline log on for the charger module, sensor diag buffer log
     * off, and the diag logging service started.
     */
    private static final String CHARGER_ON = "debug.offline_log.enable=true debug.offline_log.module=charger"
            + " debug.sensors.diag_buffer_log=false ctl.start=diag_mdlog_start";
    private static final String CHARGER_OFF = "debug.offline_log.enable=false debug.offline_log.module=null"
            + " debug.sensors.diag_buffer_log=true ctl.start=diag_mdlog_stop";
    /**
     * Keys in the order props prints them; VIDEO uses the video log level key in place of the
     * sensor buffer key.
     */
    private static final String[] CHARGER = {"debug.offline_log.enable", "debug.offline_log.module", "debug.sensors.diag_buffer_log", "ctl.start"};
    private static final String[] VIDEO = {"debug.offline_log.enable", "debug.offline_log.module", "vendor.qc2.log.msg", "ctl.start"};

    @Test
    public void chargerStartAndStopFromBugReportSetTheOfflineLogReportAndToast() {
        // With the bug report caller, the start replies with a result; the stop also sends one
        // SECRET_CODE broadcast to the bug report package and a media scan of a path ending in
        // diag_logs.
        Phone.dial("997997", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals(CHARGER_ON, props(CHARGER));
        assertEquals(Arrays.asList("997997 start true"), Phone.results());

        Phone.dial("997997", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertEquals(CHARGER_OFF, props(CHARGER));
        assertEquals(1, Phone.broadcasts("android.provider.Telephony.SECRET_CODE", "com.miui.bugreport").size());
        assertTrue(Phone.broadcasts("android.intent.action.MEDIA_SCANNER_SCAN_FILE", null).get(0).getDataString().endsWith("/diag_logs"));
        assertEquals(Arrays.asList("Charger log started", "Charger log stopped and saved"), Phone.toasts());
    }

    @Test
    public void chargerActionsOnlyActOnAChangeAndTheExtrasTurnOffToastAndBugReport() {
        // The log is already on, so start changes nothing: ctl.start stays empty, yet the result
        // still reads start true, and extra_is_toast false keeps the toast away.
        ShadowSystemProperties.override("debug.offline_log.enable", "true");
        Phone.dial("997997", "extra_action", "start", "extra_is_toast", false);
        assertEquals("", SystemProperties.get("ctl.start"));
        assertEquals(Arrays.asList("997997 start true"), Phone.results());

        ShadowSystemProperties.override("debug.offline_log.enable", "false");
        // The log is already off, so this stop starts nothing; the unknown action bogus also
        // starts nothing and toasts the empty status text, the only toast in this test.
        Phone.dial("997997", "extra_action", "stop", "extra_is_catch_284", false, "extra_is_toast", false);
        Phone.dial("997997", "extra_action", "bogus");
        assertEquals("", SystemProperties.get("ctl.start"));
        assertTrue(Phone.broadcasts("android.provider.Telephony.SECRET_CODE", "com.miui.bugreport").isEmpty());
        assertEquals(Collections.singletonList(""), Phone.toasts()); // bogus: the empty status text
    }

    @Test
    public void chargerToggleFlipsTheOfflineLog() {
        // Without extras each dial flips the current state, toasting both times and reporting no
        // results.
        Phone.dial("997997");
        assertEquals(CHARGER_ON, props(CHARGER));
        Phone.dial("997997");
        assertEquals(CHARGER_OFF, props(CHARGER));
        assertEquals(Arrays.asList("Charger log started", "Charger log stopped and saved"), Phone.toasts());
        assertTrue(Phone.results().isEmpty());
    }

    @Test
    public void batteryCodesOpenTheBatteryScreenAndResetQuietlyWithoutTheNode() {
        Phone.dial("6485");
        assertEquals(BatteryInfoActivity.class.getName(), Phone.started());

        // The reset needs a battery node the test device lacks, so the handler logs the failure
        // and shows nothing.
        Phone.dial("73738");
        assertTrue(ShadowLog.getLogsForTag("ChargerCodeHandler").stream().anyMatch(l -> l.msg.equals("echo battery_param_reset fail!")));
        assertTrue(Phone.screens().isEmpty());
    }

    @Test
    public void videoStartAndStopFromBugReportSetTheQualcommLevelReportBugReportAndToast() {
        // From the bug report caller the video level is 0x7f; the bare toggle in the last test
        // uses 0x33, and stop writes 0 in both cases.
        Phone.dial("992992", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals("debug.offline_log.enable=true debug.offline_log.module=video vendor.qc2.log.msg=0x7f ctl.start=diag_mdlog_start", props(VIDEO));
        assertEquals("Video log started", Phone.toastScreen());

        Phone.dial("992992", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertEquals("debug.offline_log.enable=false debug.offline_log.module=null vendor.qc2.log.msg=0 ctl.start=diag_mdlog_stop", props(VIDEO));
        assertEquals("Video log stopped and saved", Phone.toastScreen());
        assertEquals(Arrays.asList("992992 start true", "992992 stop true"), Phone.results());
        // Only one bug report request across start and stop.
        assertEquals(1, Phone.bugreports());
    }

    @Test
    public void videoToggleFlipsWithTheLowerLevel() {
        Phone.dial("992992");
        assertEquals("debug.offline_log.enable=true debug.offline_log.module=video vendor.qc2.log.msg=0x33 ctl.start=diag_mdlog_start", props(VIDEO));
        assertEquals("Video log started", Phone.toastScreen());
        Phone.dial("992992");
        assertEquals("vendor.qc2.log.msg=0", props("vendor.qc2.log.msg"));
        assertEquals("Video log stopped and saved", Phone.toastScreen());
        assertTrue(Phone.results().isEmpty());
    }
}
