/*
 * Drives the offline log screen, its settings screen and OfflineLogManager under Robolectric, with
 * the hardware property set to qcom and the in-memory vendor services registered before each test.
 * Screens are opened and clicked through the Phone helpers. Their effects are read back as system
 * properties, toasts, started activities and files under external storage or a temporary folder.
 * Confirmation dialogs are answered through answer, which clicks a view in the newest dialog and
 * checks that it closed. Two tests call OfflineLogManager directly: one checks that a kernel dump
 * replaces an existing file, the other that a move into a missing folder keeps the files.
 */
package com.alravio.catchlog.stability;

import static com.alravio.catchlog.Phone.click;
import static com.alravio.catchlog.Phone.lastToast;
import static com.alravio.catchlog.Phone.open;
import static com.alravio.catchlog.Phone.started;
import static com.alravio.catchlog.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.SystemProperties;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.R;
import com.alravio.catchlog.kernel.MdHistoryShowActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;

import unnamed.OfflineLogManager;

/** The offline log screen, its settings screen and the log manager behind them, on a Qualcomm phone. */
@RunWith(RobolectricTestRunner.class)
public class StabilityOfflineLogTest {
    /**
     * A fresh folder for each test, which the rule removes afterwards; only the move test writes
     * into it, so its source and destination stay away from real log folders.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        // Set before any screen opens; the other settings test shows the same settings screen laid
        // out differently for another value of this property.
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
        app = RuntimeEnvironment.getApplication();
        // Registers the in-memory vendor services with the service manager; the returned blackbox
        // is not needed here, since these tests check files, properties and toasts instead.
        Phone.vendorServices();
    }

    /** Clicks a view of the dialog on top, which must then be gone. */
    private static void answer(int id) {
        // Precondition: a dialog is showing. The newest one is taken, so a test must open the
        // dialog it means to answer just before calling this.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // Idling runs anything the click posted, so a dismissal queued on the main looper has
        // happened before the check that the dialog closed.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void recorderButtonsDriveThePropertiesTheirLabelsName() {
        // Only the logcat recorder starts on, so the screen opens in the running state with just
        // the logcat button offering stop.
        SystemProperties.set("persist.sys.offlinelog.logcat", "true");
        StabilityOfflineLogActivity a = open(StabilityOfflineLogActivity.class);
        assertEquals(app.getString(R.string.cit_logcat_offline_log_stop), text(a, R.id.btn_log));
        assertEquals(app.getString(R.string.cit_kernel_offline_log), text(a, R.id.btn_kernel));
        assertEquals(app.getString(R.string.offline_log_status_running), text(a, R.id.tv_status));

        click(a, R.id.btn_kernel_master); // one on: stop all
        String[] props = {"persist.sys.offlinelog.logcatkernel", "persist.sys.offlinelog.logcat", "persist.sys.miuiofflinedb"};
        // All three properties read false afterwards, including the two that were never on.
        for (String p : props) assertEquals("false", SystemProperties.get(p));
        assertEquals(app.getString(R.string.mibot_start_all_btn), text(a, R.id.btn_kernel_master));
        assertEquals(app.getString(R.string.offline_log_status_idle), text(a, R.id.tv_status));

        // The three arrays line up by index with props. For i = 0 the kernel button must set
        // persist.sys.offlinelog.logcatkernel to true and relabel itself with the kernel stop
        // string; i = 1 and i = 2 do the same for logcat and the database.
        int[] buttons = {R.id.btn_kernel, R.id.btn_log, R.id.btn_db};
        int[] stopLabels = {R.string.cit_kernel_offline_log_stop, R.string.cit_logcat_offline_log_stop, R.string.cit_miui_offline_log_stop};
        for (int i = 0; i < buttons.length; i++) {
            click(a, buttons[i]);
            assertEquals("true", SystemProperties.get(props[i]));
            assertEquals(app.getString(stopLabels[i]), text(a, buttons[i]));
        }
        // Once any recorder is on, the master button offers stop all again.
        assertEquals(app.getString(R.string.mibot_stop_all_btn), text(a, R.id.btn_kernel_master));
    }

    @Test
    public void deleteAndExportAreConfirmedAndRunByTheManager() throws Exception {
        // The delete works on these absolute paths, so the test refuses to run where any of them
        // exists on the host.
        for (String p : new String[] {"/data/miuilog", "/data/local/log", "/sdcard/Xiaomi/offlinelog"})
            assertFalse("the delete would reach this machine's " + p, new File(p).exists());
        StabilityOfflineLogActivity a = open(StabilityOfflineLogActivity.class);
        click(a, R.id.btn_get_db);
        // Cancel must close the dialog and do nothing else, which the empty toast list shows.
        answer(R.id.cancel);
        assertTrue(Phone.toasts().isEmpty());
        click(a, R.id.btn_get_db);
        answer(R.id.confirm);
        assertEquals(app.getString(R.string.cit_pull_offlinedb), lastToast());

        click(a, R.id.btn_get_mtd);
        answer(R.id.confirm);
        // The dump's toast and files are checked only after settling, which gives work started by
        // the confirm time to finish.
        Phone.settle(10);
        assertTrue(Phone.toasts().contains(app.getString(R.string.cit_pull_mtd)));
        File dir = new File(Environment.getExternalStorageDirectory(), "Xiaomi/offlinelog/debug_log");
        // The in-memory blackbox writes one line per request. The stream dump, requested with
        // stream type 5, lands in 100s_dmesg.txt, and the runtime dump lands in dmesg.txt.
        assertTrue(Files.readString(new File(dir, "100s_dmesg.txt").toPath()).contains("stream 5"));
        assertTrue(Files.readString(new File(dir, "dmesg.txt").toPath()).contains("runtime"));
        // No failure toast was shown either, alongside the success toast checked above.
        assertFalse(Phone.toasts().contains(app.getString(R.string.offline_logs_kernel_dump_fail_toast)));

        click(a, R.id.toolbar_option);
        assertEquals(StabilityOfflineSettingsActivity.class.getName(), started());
    }

    @Test
    public void aSecondKernelDumpReplacesTheFirst() throws Exception {
        File dmesg = new File(Environment.getExternalStorageDirectory(), "Xiaomi/offlinelog/debug_log/dmesg.txt");
        dmesg.getParentFile().mkdirs();
        // The earlier content is longer and has two lines. If the new dump overwrote the file in
        // place without truncating it, the tail of this text would survive and the equality below
        // would fail.
        Files.writeString(dmesg.toPath(), "an earlier dump, longer than the one that follows it\nand with a second line\n");
        new OfflineLogManager(app).dumpKernelLog(false);
        // Exactly the single line the in-memory blackbox writes for a runtime dump, with nothing
        // left of the old file.
        assertEquals("blackbox stand-in: runtime dmesg for KernelMagicNum\n", Files.readString(dmesg.toPath()));
    }

    @Test
    public void exportMovesIntoAMissingFolderWithoutLosingTheLogs() throws Exception {
        File src = tmp.newFolder("miuilog");
        Files.writeString(new File(src, "a.log").toPath(), "kept");
        // Neither the destination nor its parents exist yet, so the move must create them.
        File dest = new File(tmp.getRoot(), "Xiaomi/offlinelog/miuilog");
        // Passing true makes this a move: the file must reach the destination, the source file and
        // folder must both be gone, and the success toast must be shown.
        new OfflineLogManager(app).copyLogDir(src.getPath(), dest.getPath(), true);
        assertEquals("kept", Files.readString(new File(dest, "a.log").toPath()));
        assertFalse(new File(src, "a.log").exists());
        assertFalse("a move leaves no source folder", src.exists());
        assertEquals(app.getString(R.string.offline_logs_copy_success_toast), lastToast());
    }

    @Test
    public void settingsEditTheSizesExportMtdoopsAndOpenHistory() {
        // Only the kernel size is stored; the logcat size property stays unset throughout.
        SystemProperties.set("persist.offlinelog.kernel.size", "320");
        StabilityOfflineSettingsActivity a = open(StabilityOfflineSettingsActivity.class);
        SettingsItemEditLayout kernel = a.findViewById(R.id.sil_kernel_log_size_layout);
        SettingsItemEditLayout logcat = a.findViewById(R.id.sil_logcat_log_size_layout);
        assertEquals("320", kernel.getLimitText());
        // The logcat field shows 640 even though its property is unset, and editing the kernel
        // size below leaves that property empty.
        assertEquals("640", logcat.getLimitText());

        kernel.findViewById(R.id.edit_layout).performClick();
        ShadowLooper.idleMainLooper();
        // The edit dialog is the only fragment on the screen, so it is the first one in the list.
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().getFragments().get(0);
        EditText input = dialog.getDialog().findViewById(R.id.et_limit);
        // The dialog opens prefilled with the current value, 320.
        assertEquals("320", input.getText().toString());
        input.setText("480");
        // Confirming must both store 480 in the property and update the limit the row shows.
        answer(R.id.btn_confirm);
        assertEquals("480", SystemProperties.get("persist.offlinelog.kernel.size"));
        assertEquals("480", kernel.getLimitText());
        assertEquals("", SystemProperties.get("persist.offlinelog.logcat.size"));

        click(a, R.id.sil_export_mtd_log);
        answer(R.id.confirm);
        // Setting ctl.start asks the Android init process to start the named service, here
        // mtdoopslog.
        assertEquals("mtdoopslog", SystemProperties.get("ctl.start"));
        assertEquals(app.getString(R.string.plz_pull_mtdoopslog), lastToast());

        click(a, R.id.sil_history_show);
        assertEquals(MdHistoryShowActivity.class.getName(), started());
    }
}
