/*
 * Covers the stability menu, the offline DB capture screen and the function switches screen.
 * Screens are opened with Phone.open, and tick() advances the main looper by whole seconds to
 * drive the capture timer. The timer state lives in the "user" preferences: laststarttime holds
 * the elapsed-realtime second when capture started, and crashTiming holds the count last shown. A
 * screen reopened while debug.system_flag is set resumes from laststarttime; with the flag cleared
 * it restarts from zero. The screens delete and copy absolute folders, so the tests check those
 * paths are absent or call copyFolder by reflection on temporary folders.
 */
package com.alravio.catchlog.stability;

import static com.alravio.catchlog.Phone.lastToast;
import static com.alravio.catchlog.Phone.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alravio.catchlog.R;
import com.alravio.catchlog.miuiofflinelog.OfflineLogActivity;
import com.alravio.catchlog.miuiofflinelog.StabilityFunctionSettingsActivity;
import com.alravio.catchlog.miuiofflinelog.StabilityMainMenuActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The launcher's stability menu, the offline DB screen and the function switches, on a Qualcomm phone. */
@RunWith(RobolectricTestRunner.class)
public class MiuiOfflineLogTest {
    /**
     * Temporary folders for the copyFolder test, removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
        app = RuntimeEnvironment.getApplication();
        // The tests seed and read the timer keys through these preferences, which the screens use
        // too.
        prefs = app.getSharedPreferences("user", 0);
    }

    private static void tick(int seconds) {
        // Runs everything due on the main looper within the next given seconds of its clock, so a
        // one-second timer fires once per second.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private String time(Activity a) {
        // The time reads days:hours:minutes:seconds with two digits each; 3661 s shows
        // 00:01:01:01.
        return ((TextView) a.findViewById(R.id.time)).getText().toString();
    }

    @Test
    public void launcherMenuFlipsTheTrialUserAndOpensItsTwoScreens() {
        StabilityMainMenuActivity a = open(StabilityMainMenuActivity.class);
        // One click turns the trial-user switch on: the property becomes "true" and the on toast
        // shows.
        a.<Switch>findViewById(R.id.swt_mainmenu_selector).performClick();
        assertEquals("true", SystemProperties.get("persist.sys.internal_trial_user"));
        assertEquals(app.getString(R.string.miui_os_btmenu_function_on_toast_on), lastToast());

        ListView services = a.findViewById(R.id.lv_bootmainmenu_service);
        // Positions 1 and 2 start the two screens; each started intent is taken off the
        // application's queue in turn.
        services.performItemClick(null, 1, 0);
        assertEquals(OfflineLogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        services.performItemClick(null, 2, 0);
        assertEquals(StabilityFunctionSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineDbCaptureStartsTimesStopsAndConfirmsDeleteAndExport() {
        // Guards that the delete and export later in this test cannot reach real folders on the
        // machine running it.
        for (String p : new String[] {"/data/system/miuiofflinedb", "/sdcard/miuiofflinedb"})
            assertFalse("the delete would reach this machine's " + p, new File(p).exists());
        OfflineLogActivity a = open(OfflineLogActivity.class);
        // The first press starts capture: the property becomes true and the start toast shows.
        a.findViewById(R.id.btn_start).performClick();
        assertEquals("true", SystemProperties.get("persist.sys.miuiofflinedb"));
        assertEquals(app.getString(R.string.toast_start_capture), lastToast());
        tick(3); // ticks show 0, 1, 2 and save what they show
        // Three seconds of ticks fire at 0, 1 and 2, so 2 is both shown and saved.
        assertEquals("00:00:00:02", time(a));
        assertEquals(2, prefs.getInt("crashTiming", -1));

        // A second press on the same button stops capture: the property becomes false, the saved
        // count resets to 0 and the label returns to the start text.
        a.findViewById(R.id.btn_start).performClick();
        assertEquals("false", SystemProperties.get("persist.sys.miuiofflinedb"));
        assertEquals(0, prefs.getInt("crashTiming", -1));
        assertEquals(app.getString(R.string.start_catching), ((TextView) a.findViewById(R.id.btn_start)).getText().toString());

        // btn_stop pairs with the delete toast and btn_clear with the output toast; each shows its
        // toast only after its dialog's positive button.
        int[] buttons = {R.id.btn_stop, R.id.btn_clear};
        int[] toasts = {R.string.toast_delete_offline_log_file, R.string.toast_output_offline_log_file};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work the positive button posted so its toast exists before the check.
            ShadowLooper.idleMainLooper();
            assertEquals(app.getString(toasts[i]), lastToast());
        }
    }

    @Test
    public void offlineDbTimerResumesInTheSameBootRestartsAfterRebootAndStopsWithTheScreen() {
        // Capture is on and debug.system_flag is set, which the screen reads as still the same
        // boot.
        SystemProperties.set("persist.sys.miuiofflinedb", "true");
        SystemProperties.set("debug.system_flag", "true");
        int now = (int) (SystemClock.elapsedRealtime() / 1000);
        // The start is 3661 s ago and crashTiming holds a stale 5; the display comes from
        // laststarttime, so it shows 1 h 1 min 1 s, not 5.
        prefs.edit().putInt("laststarttime", now - 3661).putInt("crashTiming", 5).commit();
        ActivityController<OfflineLogActivity> screen = Robolectric.buildActivity(OfflineLogActivity.class).setup();
        assertEquals("00:01:01:01", time(screen.get()));
        // After destroy the timer stops: three seconds of ticks leave the saved count unchanged.
        screen.destroy();
        int saved = prefs.getInt("crashTiming", -1);
        tick(3);
        assertEquals(saved, prefs.getInt("crashTiming", -1));

        ShadowSystemProperties.override("debug.system_flag", ""); // rebooted: debug.* is gone
        OfflineLogActivity again = open(OfflineLogActivity.class);
        // With the flag gone the screen restarts from zero and stores the current elapsed second
        // as the new start.
        assertEquals("00:00:00:00", time(again));
        assertEquals(SystemClock.elapsedRealtime() / 1000, prefs.getInt("laststarttime", -1));
    }

    /** The screen's folders are absolute paths: the copy is tried on folders of the test's own. */
    @Test
    public void aFileThatCannotBeCopiedFailsTheOutput() throws Exception {
        File src = tmp.newFolder("log"), dest = tmp.newFolder("out");
        Files.writeString(new File(src, "a.log").toPath(), "log");
        new File(dest, "a.log").mkdir(); // a folder where the copy goes: the file cannot be written
        // The screen is opened only to have an instance; copyFolder is called on it by reflection,
        // and the cause is checked as in KernelLogTest.
        OfflineLogActivity a = open(OfflineLogActivity.class);
        RuntimeException e = assertThrows(RuntimeException.class, () -> ReflectionHelpers.callInstanceMethod(a,
                "copyFolder", ClassParameter.from(File.class, src), ClassParameter.from(File.class, dest)));
        assertTrue(e.getCause() instanceof IOException);
    }

    @Test
    public void functionSwitchesWriteTheirProperties() {
        // Preset so that the second switch starts on and the others start off.
        SystemProperties.set("persist.sys.crashOnWatchdog", "true");
        StabilityFunctionSettingsActivity a = open(StabilityFunctionSettingsActivity.class);
        ListView list = a.findViewById(R.id.lv_function_switch);
        String[] props = {"persist.sys.miui_scout_enable", "persist.sys.crashOnWatchdog", "persist.sys.panicOnWatchdog_D_state", "persist.sys.panicOnAnr_D_state"};
        for (int i = 0; i < props.length; i++) {
            // Rows in list order match the props array.
            Switch s = list.getChildAt(i).findViewById(R.id.swt_mainmenu_selector);
            // Each click flips its switch: row 1 goes from on to "false", the others from off to
            // "true".
            assertEquals(i == 1, s.isChecked());
            s.performClick();
            assertEquals(i == 1 ? "false" : "true", SystemProperties.get(props[i]));
        }
        // The last click, on the ANR panic switch, leaves its on toast as the latest.
        assertEquals(app.getString(R.string.miui_os_func_set_stability_panic_on_anr_toast_on), lastToast());
    }
}
