/*
 * Drives the offline kernel and logcat log screen. Its list holds a kernel row at position 0 and a
 * logcat row at position 1, each with a size field and a switch. setUp stores logcat as on with
 * size 800 before building the activity, so one row shows stored values and the other shows
 * defaults. turn() types a size and sets a switch: switching on clamps the size into the row's
 * range, stores it and shows toasts. confirm() presses the positive button of the latest dialog
 * and idles the main looper. The get, delete and output buttons all act only after that confirm.
 */
package com.alravio.catchlog.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.R;
import com.alravio.catchlog.magicnumber.KernelLogActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Offline kernel and logcat log screen (code 6335463): row 0 kernel, row 1 logcat. */
@RunWith(RobolectricTestRunner.class)
public class KernelLogTest {
    /**
     * Gives the copyFolder test folders of its own, removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private KernelLogActivity activity;

    @Before
    public void setUp() {
        // Set before the activity is built so the rows load them while it is created.
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
        SystemProperties.set("persist.sys.offlinelog.logcat", "true");
        SystemProperties.set("persist.offlinelog.logcat.size", "800");
        activity = Robolectric.buildActivity(KernelLogActivity.class).setup().get();
    }

    private View row(int i) {
        // Reads row views straight from the list, which works because setUp ran setup() and the
        // list has laid out both rows.
        return ((ListView) activity.findViewById(R.id.lv_cit_offline_log)).getChildAt(i);
    }

    /** Types the size into the row and sets its switch. */
    private void turn(int i, String size, boolean on) {
        ((EditText) row(i).findViewById(R.id.et_detail_offline_log)).setText(size);
        ((CheckBox) row(i).findViewById(R.id.cb_offline_log)).setChecked(on);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted, so its effects and toasts exist before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsShowTheStoredStateAndSizeOrTheDefault() {
        // The kernel row has no stored state: its switch is off and the field shows the default
        // 160, which opening also writes to the kernel size property.
        assertFalse(((CheckBox) row(0).findViewById(R.id.cb_offline_log)).isChecked());
        assertEquals("160", ((TextView) row(0).findViewById(R.id.et_detail_offline_log)).getText().toString());
        assertEquals("160", SystemProperties.get("persist.offlinelog.kernel.size"));
        assertTrue(((CheckBox) row(1).findViewById(R.id.cb_offline_log)).isChecked());
        assertEquals("800", ((TextView) row(1).findViewById(R.id.et_detail_offline_log)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.et_offline_filter_log)).getText().toString());

        // Tapping the title shows the help dialog with the kernel range, 160 to 1280.
        row(0).findViewById(R.id.tv_content_offline_log).performClick();
        assertEquals("1. Log size in KB, from 160 to 1280.\n2. Turn the switch on to save the size and start the log.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void switchStoresTheTypedSizeWithinTheRange() {
        // 300 lies within 160..1280, so it is stored as typed, the kernel switch property becomes
        // true and the toast names the size.
        turn(0, "300", true);
        assertEquals("300", SystemProperties.get("persist.offlinelog.kernel.size"));
        assertEquals("true", SystemProperties.get("persist.sys.offlinelog.logcatkernel"));
        assertEquals("Open Kernel log, size: 300", Phone.lastToast());

        // Turning the switch off writes false and shows the close toast.
        turn(0, "300", false);
        assertEquals("false", SystemProperties.get("persist.sys.offlinelog.logcatkernel"));
        assertEquals("Close Kernel log", Phone.lastToast());
    }

    @Test
    public void sizeOutsideTheRangeIsClampedAndAnEmptyOneAskedFor() {
        // 5000 is above 1280, so 1280 is stored and the maximum-size toast comes before the open
        // toast.
        turn(0, "5000", true);
        assertEquals("1280", SystemProperties.get("persist.offlinelog.kernel.size"));
        // The logcat switch starts on, so it is first turned off; 10 is then below logcat's
        // minimum and is raised to 640 with the minimum-size toast.
        turn(1, "10", false);
        turn(1, "10", true);
        assertEquals("640", SystemProperties.get("persist.offlinelog.logcat.size"));
        // An empty field shows the input toast and the switch opens with the stored 1280 left as
        // it was.
        turn(0, "", false);
        turn(0, "", true);
        assertEquals("1280", SystemProperties.get("persist.offlinelog.kernel.size"));
        // For every switch-on, the range or input toast comes before the open toast, in click
        // order.
        assertEquals(List.of(activity.getString(R.string.toast_maximum_size), "Open Kernel log, size: 1280",
                "Close Logcat log", activity.getString(R.string.toast_minimum_size), "Open Logcat log, size: 640",
                "Close Kernel log", activity.getString(R.string.toast_input_correct_size), "Open Kernel log, size: 1280"),
                Phone.toasts());
    }

    @Test
    public void sizeTooLongForANumberIsAskedForAgain() {
        // Eleven digits cannot be parsed as a number here, so this behaves like an empty field and
        // keeps the 160 stored on open.
        turn(0, "99999999999", true);
        assertEquals("160", SystemProperties.get("persist.offlinelog.kernel.size"));
        assertEquals(List.of(activity.getString(R.string.toast_input_correct_size), "Open Kernel log, size: 160"),
                Phone.toasts());
    }

    @Test
    public void getStartsTheMtdoopsServiceAfterConfirm() {
        // After the confirm, ctl.start asks for the mtdoopslog service.
        activity.findViewById(R.id.btn_get_offline_log).performClick();
        confirm();
        assertEquals("mtdoopslog", SystemProperties.get("ctl.start"));
        assertEquals(activity.getString(R.string.kernel_log_toast), Phone.lastToast());
    }

    @Test
    public void filterTipsOkAfterADeleteDialogDeletesNothing() {
        activity.findViewById(R.id.btn_del_offline_log).performClick();
        // The tips dialog opens after the delete dialog, so confirm() presses the tips dialog's OK
        // and the delete never runs.
        activity.findViewById(R.id.tv_filter_tips).performClick();
        confirm();
        Phone.settle(5);
        assertEquals(List.of(), Phone.toasts());
    }

    /** Neither folder exists on this host, so the worker finds nothing to delete or copy. */
    @Test
    public void deleteAndOutputRunOnTheWorkerAfterConfirm() {
        // Makes sure both absolute folders are missing on this host, so the delete and copy cannot
        // touch real files.
        assertFalse(new File("/data/local/log").exists() || new File("/sdcard/ExampleVendor/offlinelog").exists());
        // Each button needs its own confirm; the toasts come in order, delete result then output.
        activity.findViewById(R.id.btn_del_offline_log).performClick();
        confirm();
        activity.findViewById(R.id.btn_out_put_offline_log).performClick();
        confirm();
        Phone.settle(5);
        assertEquals(List.of(activity.getString(R.string.offline_delect_toast_result),
                activity.getString(R.string.offline_output_toast)), Phone.toasts());
    }

    /** The screen's folders are absolute paths: the copy is tried on folders of the test's own. */
    @Test
    public void aFileThatCannotBeCopiedFailsTheOutput() throws Exception {
        File src = tmp.newFolder("log"), dest = tmp.newFolder("out");
        Files.writeString(new File(src, "a.log").toPath(), "log");
        new File(dest, "a.log").mkdir(); // a folder where the copy goes: the file cannot be written
        // copyFolder is called by reflection; whether it throws the IOException or wraps it, the
        // caller sees a RuntimeException whose cause is that IOException.
        RuntimeException e = assertThrows(RuntimeException.class, () -> ReflectionHelpers.callInstanceMethod(activity,
                "copyFolder", ClassParameter.from(File.class, src), ClassParameter.from(File.class, dest)));
        assertTrue(e.getCause() instanceof IOException);
    }
}
