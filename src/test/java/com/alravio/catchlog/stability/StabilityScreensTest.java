/*
 * Walks the stability menu and its settings, debugging and native tracking screens under
 * Robolectric, with the hardware property set to qcom and the in-memory blackbox registered in
 * setUp. Settings rows are seeded through the blackbox config map under GROUP keys and read back
 * through getBlackboxConfig. Other switches are checked through system properties, toasts, started
 * activities, and the shell commands the Phone helper reports between shellMark and shellSince.
 * Some tests override hardware-level and boot properties before opening a screen, to check which
 * rows it hides.
 */
package com.alravio.catchlog.stability;

import static com.alravio.catchlog.Phone.click;
import static com.alravio.catchlog.Phone.lastToast;
import static com.alravio.catchlog.Phone.open;
import static com.alravio.catchlog.Phone.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.R;
import com.alravio.catchlog.activity.CitTraceLoggingConfirmActivity;
import com.alravio.catchlog.kernel.KernelDebugSettingsItem;
import com.alravio.catchlog.kernel.KernelDebugSettingsSwitchItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;


import unnamed.InMemoryBlackboxService;

/** The stability menu and its settings, debugging and native screens on a Qualcomm phone. */
@RunWith(RobolectricTestRunner.class)
public class StabilityScreensTest {
    /**
     * Prefix for the blackbox config map, whose keys have the form group/key. getBlackboxConfig
     * builds the same key from its two arguments, so a value put under GROUP + flag is the value
     * the screen reads.
     */
    private static final String GROUP = "KernelDebugSettings/";
    private Application app;
    /**
     * Kept from setUp so tests can seed stored values before a screen opens and then read back
     * what the screen wrote.
     */
    private InMemoryBlackboxService blackbox;

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
        app = RuntimeEnvironment.getApplication();
        blackbox = Phone.vendorServices();
    }

    @Test
    public void code11811OpensTheMenuWhoseRowsOpenTheScreensAndFlipTheTrialUser() {
        // Dialing the code must start the menu; the menu is then opened separately so its rows can
        // be clicked.
        Phone.dial("11811");
        assertEquals(StabilityMainActivity.class.getName(), started());
        StabilityMainActivity menu = open(StabilityMainActivity.class);
        // Rows and screens line up by index: main_page_1 starts the offline log screen,
        // main_page_2 the settings screen and main_page_3 the native screen.
        int[] rows = {R.id.main_page_1, R.id.main_page_2, R.id.main_page_3};
        Class<?>[] screens = {StabilityOfflineLogActivity.class, StabilitySettingsActivity.class, StabilityNativeSettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(menu, rows[i]);
            assertEquals(screens[i].getName(), started());
        }
        CheckBox box = menu.findViewById(R.id.internal_trial_user_button);
        // The fourth row starts no screen. Each click flips persist.sys.internal_trial_user and
        // the check box, here from off to true and then back to false, with a toast for each
        // direction.
        click(menu, R.id.main_page_4);
        assertEquals("true", SystemProperties.get("persist.sys.internal_trial_user"));
        assertTrue(box.isChecked());
        assertEquals(app.getString(R.string.simple_start_internal_trial_user), lastToast());
        click(menu, R.id.main_page_4);
        assertEquals("false", SystemProperties.get("persist.sys.internal_trial_user"));
        assertEquals(app.getString(R.string.simple_close_internal_trial_user), lastToast());
    }

    @Test
    public void settingsWriteEachItemAndReadItBack() {
        // Developer options are on and the ramdump boot property is set to enable, unlike in the
        // hiding test, so the rows clicked here are shown.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        ShadowSystemProperties.override("ro.boot.ramdump", "enable");
        // Stored state is 1 for the ramdump flag and 2 for the UART level. The screen shows these
        // as FAT, spinner position 2 and the off explanation.
        blackbox.config.put(GROUP + "isForceQpstWhenFulldump", 1);
        blackbox.config.put(GROUP + "isUartEnable", 2);
        StabilitySettingsActivity a = open(StabilitySettingsActivity.class);
        assertTrue(Phone.toasts().isEmpty()); // opening shows the stored state and stores nothing
        KernelDebugSettingsItem ramdump = a.findViewById(R.id.ramdump_mode);
        Spinner spinner = a.findViewById(R.id.spinner);
        assertEquals("FAT", ramdump.getSummary());
        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals(app.getString(R.string.log_level_off), ((TextView) a.findViewById(R.id.explanation)).getText().toString());

        // Clicking the ramdump row switches it from FAT to QPST and stores 0 for the flag.
        click(a, R.id.ramdump_mode);
        assertEquals("QPST", ramdump.getSummary());
        assertEquals(0, blackbox.getBlackboxConfig("KernelDebugSettings", "isForceQpstWhenFulldump"));
        spinner.setSelection(1);
        // Idling the looper lets the spinner's selection callback run before the stored UART
        // level, now 1, is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, blackbox.getBlackboxConfig("KernelDebugSettings", "isUartEnable"));
        // The log enhance switch stores 1 for isOEMDebugUartLogLevel and reports success.
        click(a, R.id.log_enhance_switch);
        assertEquals(1, blackbox.getBlackboxConfig("KernelDebugSettings", "isOEMDebugUartLogLevel"));
        assertEquals(app.getString(R.string.success), lastToast());

        // The kernel nodes are absent here: the write fails, the read-back says so and the switch stays off.
        click(a, R.id.mi_trace);
        assertEquals(app.getString(R.string.failed), lastToast());
        assertFalse(((KernelDebugSettingsSwitchItem) a.findViewById(R.id.mi_trace)).isChecked());
        // Only shell commands issued after this mark count, so earlier commands cannot satisfy the
        // check.
        long mark = Phone.shellMark();
        click(a, R.id.io_monitor);
        assertTrue(Phone.shellSince(mark).contains("echo 1 > /proc/io_monitor/enable"));
        // The command was issued, but the switch still ends off, as with mi_trace above.
        assertFalse(((KernelDebugSettingsSwitchItem) a.findViewById(R.id.io_monitor)).isChecked());
        assertEquals(CitTraceLoggingConfirmActivity.class.getName(), started()); // no trace runs yet

        click(a, R.id.toolbar_option);
        assertEquals(StabilityDebuggingActivity.class.getName(), started());
    }

    @Test
    public void settingsLockRamdumpOnQpstAndHideByHardwareLevelAndDeveloperOptions() {
        // With hwlevel MP and this dp value, and developer options not enabled by this test, the
        // screen locks and hides the ramdump row.
        ShadowSystemProperties.override("ro.boot.hwlevel", "MP");
        ShadowSystemProperties.override("ro.boot.dp", "0x20");
        blackbox.config.put(GROUP + "isForceQpstWhenFulldump", 1);
        StabilitySettingsActivity a = open(StabilitySettingsActivity.class);
        KernelDebugSettingsItem ramdump = a.findViewById(R.id.ramdump_mode);
        assertEquals("QPST", ramdump.getSummary());
        assertFalse(ramdump.isEnabled());
        // Opening alone writes 0 for the flag, even though 1 was stored, while showing QPST with
        // the row disabled.
        assertEquals(0, blackbox.getBlackboxConfig("KernelDebugSettings", "isForceQpstWhenFulldump"));
        // Every listed row is hidden, while mi_trace stays visible.
        for (int id : new int[] {R.id.toolbar_option, R.id.port_title, R.id.port_title_layout, R.id.log_enhance_switch, R.id.dump_title, R.id.ramdump_mode})
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mi_trace).getVisibility());
    }

    @Test
    public void debuggingPanicsThroughTheShellAndSwitchesTheirProperties() throws InterruptedException {
        StabilityDebuggingActivity a = open(StabilityDebuggingActivity.class);
        long mark = Phone.shellMark();
        // The panic is sent only after the confirmation's positive button is clicked.
        click(a, R.id.show_panic_now);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The shell command may arrive after the click returns, so the test polls up to 100 times
        // at 50 ms, five seconds in all, before the final check.
        for (int i = 0; i < 100 && !Phone.shellSince(mark).contains("echo c > /proc/sysrq-trigger"); i++) Thread.sleep(50);
        assertTrue(Phone.shellSince(mark).contains("echo c > /proc/sysrq-trigger"));

        // This switch is refused with the error toast and stays off here.
        click(a, R.id.panic_On_shutdown_switch);
        assertEquals(app.getString(R.string.error_enter_kernel_debug), lastToast());
        assertFalse(((KernelDebugSettingsSwitchItem) a.findViewById(R.id.panic_On_shutdown_switch)).isChecked());

        // ids and props line up by index, for example scout_switch with
        // persist.sys.miui_scout_enable. Each switch must write true on its first click and false
        // on its second.
        int[] ids = {R.id.scout_switch, R.id.crash_on_watchdog_switch, R.id.panic_On_watchdog_d_switch, R.id.panic_On_anr_d_switch};
        String[] props = {"persist.sys.miui_scout_enable", "persist.sys.crashOnWatchdog", "persist.sys.panicOnWatchdog_D_state", "persist.sys.panicOnAnr_D_state"};
        for (int i = 0; i < ids.length; i++) {
            click(a, ids[i]);
            assertEquals("true", SystemProperties.get(props[i]));
            click(a, ids[i]);
            assertEquals("false", SystemProperties.get(props[i]));
        }
        // The last toast comes from turning the last switch, panic on ANR D state, off.
        assertEquals(app.getString(R.string.str_kernel_debug_panic_on_anr_d_param_off), lastToast());
    }

    @Test
    public void debuggingHidesThePanicItemsOnMpHardware() {
        // MP hides the four panic items but leaves the other switches, such as scout, shown.
        ShadowSystemProperties.override("ro.boot.hwlevel", "MP");
        StabilityDebuggingActivity a = open(StabilityDebuggingActivity.class);
        for (int id : new int[] {R.id.ensure_panic_title, R.id.show_panic_now, R.id.panic_On_shutdown_switch, R.id.panic_On_reboot_switch})
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.scout_switch).getVisibility());
    }

    @Test
    public void nativeTrackingNeedsAProgramAndClearsBothPropertiesWhenOff() {
        StabilityNativeSettingsActivity a = open(StabilityNativeSettingsActivity.class);
        CheckBox box = a.findViewById(R.id.track_stack_checkbox);
        EditText program = a.findViewById(R.id.track_stack_et);
        click(a, R.id.track_stack_checkbox); // no program typed: refused, nothing written
        assertFalse(box.isChecked());
        assertEquals(app.getString(R.string.program_not_empty), lastToast());
        assertEquals("", SystemProperties.get("persist.sys.track.malloc.enable"));

        // The space in the program name is dropped before storing, so com.example app is stored as
        // com.exampleapp.
        program.setText("com.example app");
        click(a, R.id.track_stack_checkbox);
        // Turning tracking on writes track-heap to the enable property and the program name to the
        // program property.
        assertEquals("track-heap", SystemProperties.get("persist.sys.track.malloc.enable"));
        assertEquals("com.exampleapp", SystemProperties.get("persist.sys.track.malloc.program"));
        click(a, R.id.track_stack_checkbox); // a program still typed keeps tracking on
        assertTrue(box.isChecked());
        assertEquals(app.getString(R.string.program_can_not_change), lastToast());

        // Clearing the program and clicking again turns tracking off, empties both properties and
        // asks for a restart.
        program.setText("");
        click(a, R.id.track_stack_checkbox);
        assertEquals("", SystemProperties.get("persist.sys.track.malloc.enable"));
        assertEquals("", SystemProperties.get("persist.sys.track.malloc.program"));
        assertEquals(app.getString(R.string.restart_app), lastToast());
    }
}
