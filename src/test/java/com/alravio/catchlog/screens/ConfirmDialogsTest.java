/*
 * Drives the two logging confirm dialogs under Robolectric and checks what their buttons leave
 * behind: system properties, broadcasts, toasts and Bluetooth state. Each test overrides the
 * hardware property and resets AppConfig's hasAction flag. It then either dials the code through
 * Phone and opens the activity the dial started, or builds the dialog directly with no extras.
 * click() presses a button and drains the main looper. results() reduces the application's
 * recorded broadcasts to the success extra of each result broadcast. The Bluetooth dialog reports
 * one result when opened from the bug-report request and none when opened without extra_action.
 */
package com.alravio.catchlog.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.activity.CitBluetoothLoggingConfirmActivity;
import com.alravio.catchlog.activity.CitTraceLoggingConfirmActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

import unnamed.AppConfig;

/** The Bluetooth and trace logging confirm dialogs on a Qualcomm phone. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogsTest {
    /**
     * Action of the result broadcast; results() keeps only broadcasts with this action, so other
     * broadcasts the dialogs send are not counted.
     */
    private static final String RESULT = "com.miui.core.intent.ACTION_CATCH_FULL_LOG_RESULT";
    /**
     * Shared by the helpers: shadowOf(app) exposes the activities started and broadcasts sent by
     * this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set before each dialog is built so it takes the path for this hardware value;
        // MediaTekScreensTest uses another value and sees logger commands instead.
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
        AppConfig.Holder.INSTANCE.hasAction = false; // a fresh process
    }

    /** The dialog the bug-report app's Bluetooth start request opens (code 289434 with extra_action). */
    private ActivityController<CitBluetoothLoggingConfirmActivity> bluetoothFromBugReport() {
        // The dialog is opened from the intent this dial started rather than from one built here,
        // so its extras reach the dialog exactly as the request sent them.
        Phone.dial("289434", "extra_action", "start", "extra_caller", "miuibugreport");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CitBluetoothLoggingConfirmActivity.class.getName(), started.getComponent().getClassName());
        // Broadcasts sent before the dialog opens are dropped, so results() later counts only what
        // this dialog reports.
        shadowOf(app).clearBroadcastIntents();
        // setup() runs create, start and resume, so the dialog is showing before any button is
        // pressed.
        return Robolectric.buildActivity(CitBluetoothLoggingConfirmActivity.class, started).setup();
    }

    private static void click(Activity dialog, int button) {
        dialog.findViewById(button).performClick();
        // Runs the messages the click posted; without it the asserts could run before the dialog
        // finishes or sends its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The extra_is_success of each result sent to the bug-report app. */
    private List<Boolean> results() {
        // Results keep the order they were sent in, so List.of(true) also proves that exactly one
        // result went out.
        List<Boolean> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (RESULT.equals(i.getAction())) out.add(i.getBooleanExtra("extra_is_success", false));
        return out;
    }

    @Test
    public void bluetoothStartTurnsLoggingOnAndReportsSuccess() {
        // Set before the click so the test can check that the old level "D" is saved in btLogLevel
        // before "verbose" is written.
        SystemProperties.set("persist.log.tag.bluetooth", "D");
        CitBluetoothLoggingConfirmActivity dialog = bluetoothFromBugReport().get();
        click(dialog, android.R.id.button1);

        // button1 is the positive button; logd is resized and reinitialised here because its size
        // was not already the target value and low RAM is not set.
        assertEquals("true", SystemProperties.get("persist.bluetooth.btsnoopenable"));
        assertEquals("verbose", SystemProperties.get("persist.log.tag.bluetooth"));
        assertEquals("D", CitBluetoothLoggingConfirmActivity.btLogLevel);
        assertEquals("full", SystemProperties.get("persist.bluetooth.btsnooplogmode"));
        assertEquals("8388608", SystemProperties.get("persist.logd.size"));
        assertEquals("logd-reinit", SystemProperties.get("ctl.start"));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Only the latest toast is checked; earlier toasts are not asserted.
        assertEquals("Bluetooth logging started", Phone.toasts().get(Phone.toasts().size() - 1));
        assertEquals(List.of(true), results());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void bluetoothCancelOrLeavingWithoutAChoiceReportsFailure() {
        CitBluetoothLoggingConfirmActivity dialog = bluetoothFromBugReport().get();
        // button2 is the negative button: the dialog finishes without writing the snoop property
        // and reports false.
        click(dialog, android.R.id.button2);
        assertTrue(dialog.isFinishing());
        assertEquals("", SystemProperties.get("persist.bluetooth.btsnoopenable"));
        assertEquals(List.of(false), results());
        // A second dialog from a new request clears the first false, then leaves through pause and
        // stop without a click; the single false left over comes from leaving alone.
        bluetoothFromBugReport().pause().stop();
        assertEquals(List.of(false), results());
    }

    /** Opened by the toggle (no extra_action): no result; logd is left alone when already sized or on low RAM. */
    @Test
    public void bluetoothToggleReportsNothingAndLeavesLogdAloneWhenSizedOrLowRam() {
        // First run: logd already has the target size, so no reinit should follow.
        SystemProperties.set("persist.logd.size", "8388608");
        click(Robolectric.buildActivity(CitBluetoothLoggingConfirmActivity.class).setup().get(), android.R.id.button1);
        // Second run: a smaller size, but low RAM is set, which also keeps logd alone, so 262144
        // survives.
        SystemProperties.set("persist.logd.size", "262144");
        ShadowSystemProperties.override("ro.config.low_ram", "true");
        click(Robolectric.buildActivity(CitBluetoothLoggingConfirmActivity.class).setup().get(), android.R.id.button1);
        assertEquals("262144", SystemProperties.get("persist.logd.size"));
        // Neither run wrote the logd reinit request to ctl.start.
        assertNotEquals("logd-reinit", SystemProperties.get("ctl.start"));
        assertEquals(List.of(), results());
    }

    @Test
    public void traceStartSendsTheStartCodeToThisAppAndReports() {
        // Built with no intent extras, as when opened from the toggle.
        CitTraceLoggingConfirmActivity dialog = Robolectric.buildActivity(CitTraceLoggingConfirmActivity.class).setup().get();
        click(dialog, android.R.id.button1);
        // The first broadcast is the start request: the secret-code action, aimed at this app's
        // own package, with the code in the data URI.
        Intent start = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.provider.Telephony.SECRET_CODE", start.getAction());
        assertEquals("android_secret_code://899421", start.getDataString());
        assertEquals(app.getPackageName(), start.getPackage());
        assertEquals("start", start.getStringExtra("extra_action"));
        assertTrue(start.getBooleanExtra("isConfirm", false));
        // Both extras are read with a default of true, so false proves the dialog set them rather
        // than leaving them out.
        assertEquals(false, start.getBooleanExtra("extra_is_toast", true));
        assertEquals(false, start.getBooleanExtra("extra_is_catch_284", true));
        assertEquals(List.of("Trace logging started"), Phone.toasts());
        // A success result is sent even though this dialog was built without the bug-report
        // extras.
        assertEquals(List.of(true), results());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void traceCancelOnlyCloses() {
        CitTraceLoggingConfirmActivity dialog = Robolectric.buildActivity(CitTraceLoggingConfirmActivity.class).setup().get();
        click(dialog, android.R.id.button2);
        assertTrue(dialog.isFinishing());
        // Cancel sends no broadcast at all, neither the start request nor a result.
        assertEquals(List.of(), shadowOf(app).getBroadcastIntents());
    }
}
