/*
 * Tests the touch, FBS dump, kernel debug, ATM, DFD and disable-all-logs codes. Each test dials
 * through Phone and then reads back System settings, properties through Phone.prop, shell
 * commands, opened screens, toasts and an in-memory blackbox service. The @Before method makes the
 * board read as qcom at first API level 35.
 */
package com.alravio.catchlog.handlers;

import static com.alravio.catchlog.Phone.prop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.provider.Settings;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.fbs.FbsLogDumpActivity;
import com.alravio.catchlog.kernel.BlackBoxUtils;
import com.alravio.catchlog.kernel.KernelDebugSettingsActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import unnamed.InMemoryBlackboxService;

/** Touch 993993 and the kernel codes; they act alike on every platform (here Qualcomm). */
@RunWith(RobolectricTestRunner.class)
public class TouchKernelTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void qualcomm() {
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
        ShadowSystemProperties.override("ro.product.first_api_level", "35");
    }

    @Test
    public void touchStartForcesTheTouchSettingsStopRestoresAndPacksCancelOnlyRestores() {
        ContentResolver r = app.getContentResolver();
        // These values are preset so the test can check that stop restores what was there before
        // start.
        Settings.System.putInt(r, "miui_time_floating_window", 1);
        Settings.System.putInt(r, "show_touches", 0);
        long mark = Phone.shellMark();
        // Start forces show_touches and pointer_location to 1 and clears any old touch dumps.
        Phone.dial("993993", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals(1, Settings.System.getInt(r, "show_touches", -1));
        assertEquals(1, Settings.System.getInt(r, "pointer_location", -1));
        assertTrue(Phone.shellSince(mark).contains("rm -rf /sdcard/MIUI/debug_log/common/touch_dumps/*"));

        mark = Phone.shellMark();
        // Stop puts both settings back to 0, leaves the floating-window setting at 1, and packs
        // the dumps into touchdump.tgz.
        Phone.dial("993993", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertEquals(0, Settings.System.getInt(r, "show_touches", -1));
        assertEquals(0, Settings.System.getInt(r, "pointer_location", -1));
        assertEquals(1, Settings.System.getInt(r, "miui_time_floating_window", -1));
        assertTrue(Phone.shellSince(mark).contains("/sdcard/MIUI/debug_log/common/touch_dumps/touchdump.tgz"));

        // Cancel restores the settings but runs no tar, so nothing is packed.
        Phone.dial("993993", "extra_action", "start");
        mark = Phone.shellMark();
        Phone.dial("993993", "extra_action", "cancel");
        assertEquals(0, Settings.System.getInt(r, "show_touches", -1));
        assertFalse(Phone.shellSince(mark).contains("tar"));
    }

    @Test
    public void touchCodeAloneTogglesOnTheOfflineLogProperty() {
        // Without an action, each dial flips the property: the first sets it true and the second
        // sets it false and packs touchbsplog.tgz.
        Phone.dial("993993");
        assertEquals("true", prop("debug.offline_log.enable"));
        long mark = Phone.shellMark();
        Phone.dial("993993");
        assertEquals("false", prop("debug.offline_log.enable"));
        assertTrue(Phone.shellSince(mark).contains("touchbsplog.tgz"));
        assertEquals(Arrays.asList("Touch log started", "Touch log stopped and saved"), Phone.screens());
    }

    @Test
    public void fbsDumpScreenOpensExceptOnAStableUserBuild() {
        // A DEV incremental version opens the dump screen.
        ShadowSystemProperties.override("ro.mi.os.version.incremental", "OS2.0.1.0.DEV");
        Phone.dial("326263");
        assertEquals(Arrays.asList(FbsLogDumpActivity.class.getName()), Phone.screens());

        // The user build type and a version without DEV are set together, and with both in place
        // no screen opens.
        ShadowBuild.setType("user");
        ShadowSystemProperties.override("ro.mi.os.version.incremental", "OS2.0.1.0.VNCCNXM");
        Phone.dial("326263");
        assertEquals(Collections.emptyList(), Phone.screens());
    }

    @Test
    public void kernelDebugCodeOpensItsSettingsScreen() {
        Phone.dial("27274");
        assertEquals(Arrays.asList(KernelDebugSettingsActivity.class.getName()), Phone.screens());
    }

    @Test
    public void atmCodeTogglesWithItsToast() {
        // The ATM messages show up in Phone.screens(), while the DFD messages appear in
        // Phone.toasts().
        Phone.dial("286");
        assertEquals("true", prop("persist.atm_enabled"));
        Phone.dial("286");
        assertEquals("false", prop("persist.atm_enabled"));
        assertEquals(Arrays.asList("ATM Enabled", "ATM Disabled"), Phone.screens());
    }

    @Test
    public void dfdCodeTogglesWithItsToast() {
        Phone.dial("27374");
        assertEquals("true", prop("persist.sys.stability.enable_dfd"));
        Phone.dial("27374");
        assertEquals("false", prop("persist.sys.stability.enable_dfd"));
        assertEquals(Arrays.asList("DFD enabled", "DFD disabled"), Phone.toasts());
    }

    @Test
    public void disableAllLogsTurnsOffTheKernelLogsAndTheUartEvenWithoutTheBlackbox() {
        shadowOf(app.getPackageManager()).setPackagesForUid(1000, "com.jtom.userprobation");
        // The in-memory blackbox records the UART setting: start stores 2 and stop stores 0.
        InMemoryBlackboxService blackbox = Phone.vendorServices();
        Phone.dial("7070", "extra_action", "start", "extra_caller", "internaltest");
        assertEquals("false", prop("persist.sys.offlinelog.logcatkernel"));
        assertEquals("false", prop("persist.sys.offlinelog.logcat"));
        assertEquals("false", prop("persist.sys.qseelogd"));
        assertEquals(2, blackbox.getBlackboxConfig("KernelDebugSettings", "isUartEnable"));
        Phone.dial("7070", "extra_action", "stop", "extra_caller", "internaltest");
        assertEquals("true", prop("persist.sys.offlinelog.logcat"));
        assertEquals(0, blackbox.getBlackboxConfig("KernelDebugSettings", "isUartEnable"));

        // With the blackbox service cleared, start still turns off the logcat property.
        BlackBoxUtils.service = null;
        Phone.dial("7070", "extra_action", "start", "extra_caller", "internaltest");
        assertEquals("false", prop("persist.sys.offlinelog.logcat"));
    }
}
