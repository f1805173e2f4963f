/*
 * Opens the kernel debug screen against an in-memory blackbox service and checks how each row
 * reads and writes its stored setting. setUp clears the cached BlackBoxUtils.service so the next
 * open looks the service up again. It keeps the service Phone.vendorServices returns, so tests can
 * seed its config map under GROUP keys and read values back by group and key. open() builds and
 * resumes the activity, then idles the main looper so the rows show stored values before any
 * assert. Further tests cover the dmesg files written under external storage, a /proc switch whose
 * write fails, the shell command behind panic-now, and the minidump history row.
 */
package com.alravio.catchlog.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.R;
import com.alravio.catchlog.kernel.BlackBoxUtils;
import com.alravio.catchlog.kernel.KernelDebugSettingsActivity;
import com.alravio.catchlog.kernel.KernelDebugSettingsItem;
import com.alravio.catchlog.kernel.KernelDebugSettingsSwitchItem;
import com.alravio.catchlog.kernel.MdHistoryShowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import unnamed.InMemoryBlackboxService;

/** Kernel debug screen (code 27274) on a Qualcomm phone, its settings in the blackbox stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KernelDebugSettingsTest {
    /**
     * Key prefix in the config map; getBlackboxConfig takes the group without the slash and the
     * key separately.
     */
    private static final String GROUP = "KernelDebugSettings/";
    private final Application app = RuntimeEnvironment.getApplication();
    private InMemoryBlackboxService blackbox;

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
        BlackBoxUtils.service = null; // a fresh process looks the service up again
        // Tests seed and inspect this service's config directly, and the activity's reads and
        // writes show up in it.
        blackbox = Phone.vendorServices();
    }

    private KernelDebugSettingsActivity open() {
        KernelDebugSettingsActivity a = Robolectric.buildActivity(KernelDebugSettingsActivity.class).setup().get();
        // Runs work the activity posted while loading, so rows and summaries reflect the stored
        // config.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private String text(int id) {
        return app.getString(id);
    }

    @Test
    public void openingShowsTheStoredSettingsAndWritesNothing() {
        // Ramdump enabled at boot is what lets the ramdump mode row show and change the stored
        // mode.
        ShadowSystemProperties.override("ro.boot.ramdump", "enable");
        blackbox.config.put(GROUP + "isForceQpstWhenFulldump", 1);
        blackbox.config.put(GROUP + "isOEMDebugUartLogLevel", 1);
        blackbox.config.put(GROUP + "isUartEnable", 1);
        // A copy taken before opening and compared afterwards shows that displaying the settings
        // writes nothing back.
        Map<String, Integer> stored = new HashMap<>(blackbox.config);

        KernelDebugSettingsActivity a = open();

        // With ramdump enabled, a stored 1 for the force-QPST key shows FAT; isUartEnable 1 gives
        // the on summary.
        assertEquals("FAT", ((KernelDebugSettingsItem) a.findViewById(R.id.ramdump_catch_mode)).getSummary());
        assertTrue(((KernelDebugSettingsSwitchItem) a.findViewById(R.id.log_enhance_mode)).isChecked());
        assertEquals(text(R.string.on_summary), ((TextView) a.findViewById(R.id.explanation_text)).getText().toString());
        assertEquals(stored, blackbox.config);
        assertEquals("[]", Phone.toasts().toString());
        // The empty view stays hidden for this hardware value; MediaTekScreensTest shows it
        // instead.
        assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void ramdumpModeTogglesOnlyWhenRamdumpIsEnabled() {
        // Without ramdump enabled, the stored 1 is not kept: the row shows QPST, is disabled, and
        // the key reads back 0 after opening.
        blackbox.config.put(GROUP + "isForceQpstWhenFulldump", 1);
        KernelDebugSettingsItem locked = open().findViewById(R.id.ramdump_catch_mode);
        assertEquals("QPST", locked.getSummary());
        assertFalse(locked.isEnabled());
        assertEquals(0, blackbox.getBlackboxConfig("KernelDebugSettings", "isForceQpstWhenFulldump"));

        // The key is 0 from the previous open, so the first click gives FAT and 1 and the second
        // click goes back to QPST and 0.
        ShadowSystemProperties.override("ro.boot.ramdump", "enable");
        KernelDebugSettingsItem item = open().findViewById(R.id.ramdump_catch_mode);
        item.performClick();
        assertEquals("FAT", item.getSummary());
        assertEquals(1, blackbox.getBlackboxConfig("KernelDebugSettings", "isForceQpstWhenFulldump"));
        item.performClick();
        assertEquals("QPST", item.getSummary());
        assertEquals(0, blackbox.getBlackboxConfig("KernelDebugSettings", "isForceQpstWhenFulldump"));
    }

    @Test
    public void uartChoiceAndLogEnhanceAreStored() {
        KernelDebugSettingsActivity a = open();
        ((Spinner) a.findViewById(R.id.log_spinner)).setSelection(2);
        // The spinner position is stored as the value itself: position 2 stores 2, whose summary
        // is the off text, while 1 gave the on text.
        assertEquals(2, blackbox.getBlackboxConfig("KernelDebugSettings", "isUartEnable"));
        assertEquals(text(R.string.off_summary), ((TextView) a.findViewById(R.id.explanation_text)).getText().toString());

        KernelDebugSettingsSwitchItem enhance = a.findViewById(R.id.log_enhance_mode);
        enhance.performClick();
        assertTrue(enhance.isChecked());
        assertEquals(1, blackbox.getBlackboxConfig("KernelDebugSettings", "isOEMDebugUartLogLevel"));
        // One Done toast for each stored change, the spinner choice and the switch.
        assertEquals("[Done, Done]", Phone.toasts().toString());
    }

    @Test
    public void dmesgDumpsAreWrittenToDebugLogFiles() throws Exception {
        KernelDebugSettingsActivity a = open();
        // Each button writes one file under debug_log: current dmesg to dmesg.txt, boot-up dmesg
        // to 100s_dmesg.txt, and each shows its own success toast in click order.
        a.findViewById(R.id.dump_current_dmesg).performClick();
        a.findViewById(R.id.dump_bootup_dmesg).performClick();
        File dir = new File(Environment.getExternalStorageDirectory(), "MIUI/debug_log");
        // The file contents are the text the in-memory service returns for the runtime and stream
        // 5 dumps.
        assertEquals("blackbox stand-in: runtime dmesg for KernelMagicNum\n",
                new String(Files.readAllBytes(new File(dir, "dmesg.txt").toPath())));
        assertEquals("blackbox stand-in: stream 5 dmesg for KernelMagicNum\n",
                new String(Files.readAllBytes(new File(dir, "100s_dmesg.txt").toPath())));
        assertEquals("[" + text(R.string.operator_success_with_markime) + ", "
                + text(R.string.operator_success_with_100s) + "]", Phone.toasts().toString());
    }

    @Test
    public void aSecondDmesgDumpReplacesTheFirst() throws Exception {
        File dmesg = new File(Environment.getExternalStorageDirectory(), "MIUI/debug_log/dmesg.txt");
        dmesg.getParentFile().mkdirs();
        // The earlier content is longer and has two lines, so a dump that wrote over it without
        // truncating would leave a tail and fail the equality.
        Files.writeString(dmesg.toPath(), "an earlier dump, longer than the one that follows it\nand with a second line\n");
        open().findViewById(R.id.dump_current_dmesg).performClick();
        assertEquals("blackbox stand-in: runtime dmesg for KernelMagicNum\n", Files.readString(dmesg.toPath()));
    }

    /** The /proc nodes are absent on this host: the write fails, the read-back disagrees, the switch stays off. */
    @Test
    public void procSwitchKeepsOnlyAStateThatReadsBack() {
        KernelDebugSettingsSwitchItem shutdown = open().findViewById(R.id.panic_on_shutdown);
        shutdown.performClick();
        // The error toast is the very first toast, so no success toast came before it.
        assertFalse(shutdown.isChecked());
        assertEquals(text(R.string.operator_error), Phone.toasts().get(0));
    }

    @Test
    public void panicNowRunsSysrqCrashThroughTheShellAfterConfirm() throws Exception {
        // Marks the shell record so the search below only sees commands run after this point.
        long mark = Phone.shellMark();
        open().findViewById(R.id.show_panic_now).performClick();
        // Clicking the row only opens a confirm dialog; the command runs after its positive
        // button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The command is not finished when the click returns, so the test polls up to 500 times at
        // 20 ms, about ten seconds; on failure the assert message prints the shell record.
        for (int i = 0; i < 500 && !Phone.shellSince(mark).contains("sysrq"); i++) Thread.sleep(20);
        assertTrue(Phone.shellSince(mark), Phone.shellSince(mark).contains("echo c > /proc/sysrq-trigger"));
    }

    @Test
    public void minidumpHistoryRowIsHiddenOnMpAndOpensTheHistory() {
        // The row is hidden with the default hwlevel.
        assertEquals(View.GONE, open().findViewById(R.id.minidump_history_show).getVisibility());

        // With a P1 hwlevel the row is shown, and clicking it starts MdHistoryShowActivity.
        ShadowSystemProperties.override("ro.boot.hwlevel", "P1");
        KernelDebugSettingsActivity a = open();
        View row = a.findViewById(R.id.minidump_history_show);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        assertEquals(MdHistoryShowActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
