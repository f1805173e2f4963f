/*
 * Tests for the camera log screen, opened through an ActivityController on a board set to qcom.
 * Each test seeds system properties with ShadowSystemProperties.override, works the screen's rows,
 * buttons and lifecycle through small helpers that find a row by id and then the control inside
 * it, and checks the properties, colours, toasts, broadcasts and started screens that follow.
 * Phone supplies the shell record, toasts and broadcast delivery. The helpers run posted work on
 * the main looper after each step, so callbacks have written their properties before the asserts.
 */
package com.alravio.catchlog.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemProperties;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.R;
import com.alravio.catchlog.camera.ui.CamLogDumpActivity;
import com.alravio.catchlog.camera.ui.OfflineSettingFragment;
import com.alravio.catchlog.floatball.FloatService;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import unnamed.ModuleManager;

/** The camera log screen: its rows over the camera log properties, its buttons, leaving and timeout. */
@RunWith(RobolectricTestRunner.class)
public class CamLogDumpActivityTest {
    /**
     * Bits 61 and 62 of the log mask hold Log Enable: selecting On turns OFF | 0x600000B into ON |
     * 0x600000B, leaving the low bits as they were.
     */
    private static final long OFF = 1L << 61, ON = 1L << 62;
    private static final String MASK = "persist.vendor.camlog.logmask", TUNING = "persist.vendor.camlog.tuning",
            SWITCH = "persist.vendor.camlog.logswitch", KILL = "com.android.camera.action.KILL_CAMERA_SERVICE";
    /**
     * One selection of the sat_screen_info spinner is expected to write 1 to all four of these
     * keys, and the first test seeds all four with 1 to read ON.
     */
    private static final List<String> PREVIEW = Arrays.asList("camera.preview.enable.log",
            "camera.preview.debug.debugInfo_view", "camera.preview.debug.sat_info", "persist.vendor.enable.sat.screeninfo");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can drive pause, stop, restart, resume and destroy themselves.
     */
    private ActivityController<CamLogDumpActivity> controller;
    private CamLogDumpActivity screen;

    /**
     * Runs before every test, so each screen opens on a qcom board and with no ModuleManager left
     * from an earlier test.
     */
    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
        // Cleared so getInstance builds a new manager, whose executor starts counting completed
        // tasks from zero in the export test.
        ModuleManager.instance = null;
    }

    /**
     * setup() takes the screen through create, start and resume; the idle then runs what those
     * steps posted, so rows show their values before any assert.
     */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(CamLogDumpActivity.class, intent).setup();
        screen = controller.get();
        ShadowLooper.idleMainLooper();
    }

    private void open() {
        open(new Intent(app, CamLogDumpActivity.class));
    }

    /**
     * String.valueOf stores a long such as 1L << 61 as decimal digits, which prop reads back with
     * Long.parseLong.
     */
    private static void set(String key, Object value) {
        ShadowSystemProperties.override(key, String.valueOf(value));
    }

    /**
     * Only for properties stored as decimal numbers; an absent key or a value such as "0x1f" makes
     * parseLong throw.
     */
    private static long prop(String key) {
        return Long.parseLong(SystemProperties.get(key));
    }

    /**
     * Rows share inner ids, so the row is found first and its item_checkbox inside it.
     */
    private CheckBox box(int row) {
        return screen.findViewById(row).findViewById(R.id.item_checkbox);
    }

    private Spinner spinner(int row) {
        return screen.findViewById(row).findViewById(R.id.phase_spinner);
    }

    /**
     * The idle lets the spinner's selection callback run and write its property before the caller
     * asserts.
     */
    private void select(int row, int position) {
        spinner(row).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * A RecyclerView child index equals the item position only while every item is laid out, as in
     * this short list.
     */
    private CheckBox dumpBox(int item) {
        RecyclerView list = screen.findViewById(R.id.log_dump).findViewById(R.id.dumpList);
        return list.getChildAt(item).findViewById(R.id.dump_item_checkbox);
    }

    /**
     * Fails with a ClassCastException if the view's background is not a plain colour.
     */
    private int color(int id) {
        return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void rowsShowTheBitsStoredInTheCameraLogProperties() {
        set(MASK, OFF | 0x8000000 | 0x4000000 | 0x2000000 | 8 | 2 | 1);
        set(TUNING, 0x200 | 0x60 | 0x4 | 0x1);
        set(SWITCH, 0x40 | 0x20 | 0x4);
        set("persist.vendor.camlog.readback", 2);
        set("persist.vendor.camlog.readback.type", 3);
        set("persist.vendor.camera.cloud.algocontroller.disable", 1);
        for (String key : PREVIEW) set(key, 1);

        // Opening should only read: the last three asserts compare against the exact values seeded
        // above.
        open();

        // The row's resource entry name is the failure message, so a wrong row is named.
        for (int row : new int[] {R.id.log_af_log, R.id.log_awb_log, R.id.log_ae_log, R.id.log_isp_log,
                R.id.log_sensor, R.id.log_afd_log, R.id.log_full_sweep, R.id.basic_3a_debug, R.id.basic_drq_log, R.id.algo_alc})
            assertTrue(screen.getResources().getResourceEntryName(row), box(row).isChecked());
        assertFalse(box(R.id.log_rdiraw).isChecked());
        assertFalse(box(R.id.basic_algo_offline_log).isChecked());
        assertEquals("Qualcomm", spinner(R.id.basic_offline_log).getSelectedItem());
        assertEquals("PD+SAD", spinner(R.id.log_pdraw).getSelectedItem());
        assertEquals(1, ((SeekBar) screen.findViewById(R.id.log_ifeno).findViewById(R.id.seekBar)).getProgress());
        assertEquals("Dump", spinner(R.id.log_readback).getSelectedItem());
        assertEquals("AEC_TUNING", spinner(R.id.log_readback_type).getSelectedItem());
        assertEquals("Off", spinner(R.id.module_log_enable).getSelectedItem());
        assertEquals("ON", spinner(R.id.sat_screen_info).getSelectedItem());
        assertFalse(dumpBox(0).isChecked());
        assertTrue(dumpBox(1).isChecked());
        // showing them writes nothing new
        assertEquals(OFF | 0xE00000B, prop(MASK));
        // 0x265 is the seeded 0x200 | 0x60 | 0x4 | 0x1, unchanged.
        assertEquals(0x265, prop(TUNING));
        assertEquals(0x64, prop(SWITCH));
    }

    @Test
    public void rowsWriteTheirBitsBackKeepingTheOthers() {
        set(MASK, OFF); // Log Enable Off, as the check screen leaves it
        open();

        // Six clicks from an empty mask set six bits, 0x8000000 | 0x4000000 | 0x2000000 | 8 | 2 |
        // 1 = 0xE00000B, while OFF stays.
        for (int row : new int[] {R.id.log_af_log, R.id.log_awb_log, R.id.log_ae_log, R.id.log_isp_log, R.id.log_afd_log, R.id.log_sensor})
            box(row).performClick();
        assertEquals(OFF | 0xE00000B, prop(MASK));
        // A second click on AF clears only 0x8000000: 0xE00000B becomes 0x600000B.
        box(R.id.log_af_log).performClick();
        assertEquals(OFF | 0x600000B, prop(MASK));
        select(R.id.module_log_enable, 1); // On
        assertEquals(ON | 0x600000B, prop(MASK));

        box(R.id.log_full_sweep).performClick();
        box(R.id.log_rdiraw).performClick();
        ((SeekBar) screen.findViewById(R.id.log_ifeno).findViewById(R.id.seekBar)).setProgress(2);
        select(R.id.log_pdraw, 4); // PD+HW
        dumpBox(3).performClick(); // register
        // Starting from an absent tuning property, five controls together produce 0x88B, each
        // adding its own bits.
        assertEquals(0x800 | 0x80 | 0x8 | 0x3, prop(TUNING));

        box(R.id.basic_3a_debug).performClick();
        select(R.id.basic_offline_log, 1); // XM
        box(R.id.basic_algo_offline_log).performClick();
        box(R.id.basic_drq_log).performClick();
        // Four controls produce 0x72, that is 0x40 | 0x20 | 0x10 | 0x2.
        assertEquals(0x72, prop(SWITCH));

        // Spinner positions are not always the stored values: readback type position 1 is stored
        // as 2.
        select(R.id.log_readback, 2);
        select(R.id.log_readback_type, 1);
        box(R.id.algo_alc).performClick();
        select(R.id.sat_screen_info, 2); // ON
        assertEquals(2, prop("persist.vendor.camlog.readback"));
        assertEquals(2, prop("persist.vendor.camlog.readback.type"));
        assertEquals(1, prop("persist.vendor.camera.cloud.algocontroller.disable"));
        for (String key : PREVIEW) assertEquals(key, 1, prop(key));
    }

    @Test
    public void offlineSettingsDialogShowsAndWritesItsFiveProperties() {
        set("persist.vendor.camlog.overrideloglevels", "0x1f");
        open();
        screen.findViewById(R.id.basic_offline_log_settings).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog fragment is found under the empty tag it was shown with.
        OfflineSettingFragment fragment = (OfflineSettingFragment) screen.getSupportFragmentManager().findFragmentByTag("");
        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        // defaults written on start where absent
        assertEquals("20", fragment.mOfflineLogFileCountEt.getText().toString());
        assertEquals("512", fragment.mAndroidLogFileSizeEt.getText().toString());
        assertEquals("0x1f", fragment.mOverrideLogLevelEt.getText().toString());

        fragment.mOfflineLogFileCountEt.setText("5");
        ((EditText) dialog.findViewById(R.id.camx_col_verbose_log_level_et)).setText("0x3");
        // Fields reach their properties on dismissal: the typed count 5 is read only after dismiss
        // and the idle, while logSize keeps the default 512.
        fragment.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("5", SystemProperties.get("persist.vendor.camlog.offlinelogNum"));
        assertEquals("512", SystemProperties.get("persist.vendor.camlog.logSize"));
        assertEquals("0x3", SystemProperties.get("persist.vendor.camlog.camxverboseloglevels"));
    }

    @Test
    public void exportAndCleanAskRootAndCarryOnWhenRefused() throws Exception {
        open();
        // The shell record's size before the clicks, so shellSince returns only what these clicks
        // ran.
        long mark = Phone.shellMark();
        screen.findViewById(R.id.export_bt).performClick();
        screen.findViewById(R.id.clean_bt).performClick();
        ModuleManager helper = ModuleManager.getInstance();
        // export queues the raw-file cleanup after its copies: three tasks in all
        for (int i = 0; i < 500 && helper.executor.getCompletedTaskCount() < 3; i++) Thread.sleep(10);

        // A wait that ran out fails here, as fewer than three tasks have completed.
        assertEquals(3, helper.executor.getCompletedTaskCount());
        assertEquals(Arrays.asList("Exporting camera logs to /sdcard/MIUI/camsys/camlog", "Cleaning camera logs"), Phone.toasts());
        String[] exported = new File(Environment.getExternalStoragePublicDirectory(""), "MIUI/camsys").list();
        // Export folders are named camlog_ with eight digits, an underscore and six digits.
        assertTrue(exported[0].matches("camlog_\\d{8}_\\d{6}"));
        assertEquals("", Phone.shellSince(mark)); // su is absent: nothing ran
        // A refused root request leaves the screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void logSystemChecksAskTheCameraAndKeepAPass() {
        open();
        // The app check sets its property to 1 before the capture, and shows red with status -1
        // until the camera answers.
        screen.findViewById(R.id.check_dump_bt_app).performClick();
        assertEquals("1", SystemProperties.get(CamLogDumpActivity.APP_CHECK_KEY));
        assertEquals(app.getColor(R.color.red), color(R.id.system_log_result));
        assertEquals("Log system 1 : -1", ((TextView) screen.findViewById(R.id.system_log_status)).getText().toString());
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        assertTrue(capture.getBooleanExtra("log_system_check", false));

        // The camera's broadcast, then an OK result, turns the app check green, sets its property
        // back to 0 and stores 1 under app_check.
        Phone.send(new Intent("com.android.camera.logsystem.check").putExtra("packagesource", "com.android.camera"));
        ShadowLooper.idleMainLooper();
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(app.getColor(R.color.green), color(R.id.logsystem_app_result));
        assertEquals("0", SystemProperties.get(CamLogDumpActivity.APP_CHECK_KEY));
        assertEquals(1, screen.getSharedPreferences("catchlog_camera", Context.MODE_PRIVATE).getInt("app_check", 0));

        // HAL: nothing written to /dev/camlog during the capture, no stored pass: red
        screen.findViewById(R.id.check_dump_bt_hal).performClick();
        assertEquals("1", SystemProperties.get(CamLogDumpActivity.HAL_CHECK_KEY));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getColor(R.color.red), color(R.id.logsystem_hal_result));
        assertEquals("0", SystemProperties.get(CamLogDumpActivity.HAL_CHECK_KEY));

        // MIVI: a pass stored earlier shows green
        screen.getSharedPreferences("catchlog_camera", Context.MODE_PRIVATE).edit().putInt("mivi_check", 1).commit();
        screen.findViewById(R.id.check_dump_bt_miui).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(app.getColor(R.color.green), color(R.id.logsystem_hal_miui_result));
        assertEquals("0", SystemProperties.get(CamLogDumpActivity.MIVI_CHECK_KEY));
    }

    @Test
    public void traceButtonStartsAndStopsTheFloatBall() {
        open();
        ((EditText) screen.findViewById(R.id.tracegroupsedittxt)).setText("0x40");
        ((EditText) screen.findViewById(R.id.tracesourceedittxt)).setText("ftrace");
        TextView trace = screen.findViewById(R.id.trace);
        trace.performClick();
        // The first click starts FloatService with both edit texts as extras and locks the fields.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatService.class.getName(), started.getComponent().getClassName());
        assertEquals("0x40", started.getStringExtra("traceGroupsEnable"));
        assertEquals("ftrace", started.getStringExtra("mTraceSource"));
        assertEquals("CLOSE FLOAT BALL", trace.getText().toString());
        assertFalse(screen.findViewById(R.id.tracegroupsedittxt).isEnabled());

        // the system lists the ball's service in its own process
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.process = "com.alravio.catchlog:floatball";
        running.service = new ComponentName(app, FloatService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(running));
        trace.performClick();
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("OPEN FLOAT BALL", trace.getText().toString());
        assertTrue(screen.findViewById(R.id.tracesourceedittxt).isEnabled());
    }

    @Test
    public void leavingKillsTheCameraServiceOnlyAfterAChange() {
        set(MASK, 0);
        set(TUNING, 0);
        set(SWITCH, 0);
        // Every property the screen shows is seeded (readback.type with 1), so opening writes
        // nothing and the first stop broadcasts nothing.
        for (String key : Arrays.asList("persist.sys.camlog.system.af", "persist.vendor.camlog.algoofflinelog",
                "persist.vendor.camlog.logDRQEnable", "persist.vendor.camlog.overrideloglevels",
                "persist.vendor.camlog.camxinfologlevels", "persist.vendor.camlog.camxverboseloglevels",
                "persist.vendor.camlog.readback", "persist.vendor.camera.cloud.algocontroller.disable",
                "persist.vendor.camlog.offlinelogNum", "persist.vendor.camlog.logSize")) set(key, 0);
        set("persist.vendor.camlog.readback.type", 1);
        for (String key : PREVIEW) set(key, 0);
        open();
        controller.pause().stop();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        // One changed row is enough: the next stop sends the kill broadcast naming five processes.
        box(R.id.log_ae_log).performClick();
        controller.pause().stop();
        Intent kill = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(KILL, kill.getAction());
        assertEquals(5, kill.getStringArrayExtra("process_name").length);
    }

    @Test
    public void timeoutTurnsLogEnableOffAndClosesTheScreenUnlessDebuggable() {
        set(MASK, ON | 8);
        open(new Intent(app, CamLogDumpActivity.class).putExtra("timeout", 60));
        // The timeout extra of 60 counts minutes: after 59 the screen is still open, at 60 Log
        // Enable turns from ON | 8 to OFF | 8 and the screen finishes.
        ShadowLooper.idleMainLooper(59, TimeUnit.MINUTES);
        assertFalse(screen.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(OFF | 8, prop(MASK));
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the screen after its timeout sends the camera service kill.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> KILL.equals(i.getAction())));

        set("ro.debuggable", 1);
        set(MASK, ON);
        open(new Intent(app, CamLogDumpActivity.class).putExtra("timeout", 60));
        // With ro.debuggable set to 1, 61 minutes pass with the mask left at ON and the screen
        // open.
        ShadowLooper.idleMainLooper(61, TimeUnit.MINUTES);
        assertFalse(screen.isFinishing());
        assertEquals(ON, prop(MASK));
    }

    @Test
    public void closingBeforeTheTimeoutDropsIt() {
        open(new Intent(app, CamLogDumpActivity.class).putExtra("timeout", 60));
        // Destroyed long before the timeout is due.
        controller.pause().stop().destroy();
        set(MASK, ON); // Log Enable turned on again after the screen closed
        ShadowLooper.idleMainLooper(61, TimeUnit.MINUTES);
        // The mask is still ON after 61 minutes, so destroying the screen dropped the pending
        // timeout.
        assertEquals(ON, prop(MASK));
    }
}
