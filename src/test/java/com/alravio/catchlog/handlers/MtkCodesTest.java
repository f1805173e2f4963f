/*
 * Robolectric tests for dial codes 996996, 5959 and 990990, with ro.boot.hardware set to mt6789
 * before each test. Each test dials a code through Phone, sometimes with extra_action and
 * extra_caller extras. It then checks system properties, logger commands, Settings values, shell
 * output and the last result broadcast. The display test depends on setOnceBroadcasting, which
 * changes a property from a background thread only after the handler has begun broadcasting. The
 * handler therefore first sees the old value, and the new one arrives while it waits.
 */
package com.alravio.catchlog.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Settings;

import com.alravio.catchlog.CatchLogService;
import com.alravio.catchlog.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

/** The audio, Bluetooth and display codes on a MediaTek phone. */
@RunWith(RobolectricTestRunner.class)
public class MtkCodesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every expectation below assumes this hardware value, and it is set before any dial.
        ShadowSystemProperties.override("ro.boot.hardware", "mt6789");
    }

    /** Sets the property once the handler sends its first broadcast after the dial's (its snapshot is taken). */
    private void setOnceBroadcasting(String key, String value) {
        // The broadcast count is taken before the thread starts, so the threshold counts from
        // broadcasts that earlier dials in the same test already sent. For example, after three
        // earlier broadcasts the thread waits until there are five.
        int before = shadowOf(app).getBroadcastIntents().size();
        new Thread(() -> {
            while (shadowOf(app).getBroadcastIntents().size() < before + 2) Thread.yield();
            ShadowSystemProperties.override(key, value);
        }).start();
    }

    private Intent result() {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        // reduce keeps the last matching intent, so after a start and then a stop this returns the
        // stop's result. get() throws if no result was ever broadcast.
        return all.stream().filter(i -> "com.miui.core.intent.ACTION_CATCH_FULL_LOG_RESULT".equals(i.getAction()))
                .reduce((a, b) -> b).get();
    }

    @Test
    public void audioLogCodeIsLeftOutButItsServiceRunTogglesTheDumps() {
        Phone.dial("996996");
        // Dialing the bare code leaves the dump property untouched here. The dumps switch on only
        // when CatchLogService is started with the handler class named in the class extra.
        assertEquals("", SystemProperties.get("vendor.streamout.pcm.dump"));
        Intent run = new Intent(app, CatchLogService.class).putExtra("class", "unnamed.AudioLogHandler")
                .setData(Uri.parse("android_secret_code://996996"));
        Robolectric.buildService(CatchLogService.class, run).create().startCommand(0, 1);
        // Gives the started command time to run before the property checks.
        Phone.settle(10);
        assertEquals("1", SystemProperties.get("vendor.streamout.pcm.dump"));
        assertEquals("1", SystemProperties.get("vendor.streamin.dsp.dump"));
        assertEquals("Audio offline log started", shadowOf(app).getNextStartedActivity().getStringExtra("extra"));
    }

    @Test
    public void bluetoothStartAndStopDriveTheDebugLogger() {
        Phone.dial("5959", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals("true", SystemProperties.get("persist.bluetooth.btsnoopenable"));
        // Only btsnoopenable flips on this hardware, and the snoop log mode stays unset, unlike
        // the o1 stop test.
        assertEquals("", SystemProperties.get("persist.bluetooth.btsnooplogmode"));
        // Each start sends four logger commands in this order, and the stop appends four more,
        // which is why the stop check reads subList(4, 8).
        assertEquals(List.of("set_stack_log_enabled_1 64", "set_btfwlog_level_3 64", "switch_taglog 1", "start 97"),
                Phone.loggerCommands());
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "development_settings_enabled", 0));

        // shellMark and shellSince limit the shell check to commands issued by the stop dial.
        long mark = Phone.shellMark();
        Phone.dial("5959", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertEquals("false", SystemProperties.get("persist.bluetooth.btsnoopenable"));
        assertEquals(List.of("set_stack_log_enabled_0 64", "set_btfwlog_level_0 64", "switch_taglog 0", "stop 97"),
                Phone.loggerCommands().subList(4, 8));
        assertTrue(Phone.shellSince(mark).contains("cp -rf /data/vendor/connsyslog/bt /sdcard/MIUI/debug_log/common/bt_log"));
        assertEquals("stop", result().getStringExtra("extra_state"));
    }

    @Test
    public void displayLogStartsTheLoggerAndReportsWhenItRuns() {
        // Armed before the dial, so vendor.MB.running turns to 1 only after the handler's first
        // broadcast. The start result then reports success.
        setOnceBroadcasting("vendor.MB.running", "1");
        Phone.dial("990990", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals(List.of("start 1"), Phone.loggerCommands());
        // This display start does not set the offline-log property that the o1 and qcom display
        // starts set.
        assertEquals("", SystemProperties.get("debug.offline_log.enable"));
        assertTrue(result().getBooleanExtra("extra_is_success", false));

        // Same arrangement for stop: the flag drops to 0 after the handler starts broadcasting,
        // and the stop result reports success.
        setOnceBroadcasting("vendor.MB.running", "0");
        Phone.dial("990990", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertEquals("stop 1", Phone.loggerCommands().get(1));
        assertEquals("stop", result().getStringExtra("extra_state"));
        assertTrue(result().getBooleanExtra("extra_is_success", false));
    }
}
