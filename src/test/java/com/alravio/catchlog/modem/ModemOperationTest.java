/*
 * These tests drive the offline log tool and its settings screen on hardware set to qcom.
 * Start-all picks a timestamped session folder, stores it in persist.logd.diag.location, then
 * starts the log services and sets the debug.offline_log.* flags. Stopping undoes both and cleans
 * up, which is checked through the services DeviceShadows records and the shell commands since a
 * mark. The settings screen returns result 1005 with the extras mobileState, modemState and
 * networkState, and the tool uses these to decide which logs start-all controls. setUp resets the
 * static state that outlives activity instances: the last stop time, the shared timer, made
 * folders and recorded services.
 */
package com.alravio.catchlog.modem;

import static com.alravio.catchlog.Phone.click;
import static com.alravio.catchlog.Phone.idle;
import static com.alravio.catchlog.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.PhoneStorage;
import com.alravio.catchlog.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ElapsedTimer;
import unnamed.QcRilHookLoader;

/** The modem log tool (code 9959953) and its settings screen, on Qualcomm. */
@RunWith(RobolectricTestRunner.class)
public class ModemOperationTest {
    /**
     * This is the text of the three tiles, in order, while all three logs are recording.
     */
    private static final String RUNNING = "Mobile Log开始录制 Modem Log开始录制 Network Log开始录制";

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
        ShadowSystemProperties.override("ro.hardware", "qcom");
        // the screen keeps the last stop time (10-s gap) and the timer across instances
        ReflectionHelpers.setStaticField(ModemOfflineLogOperationActivity.class, "lastLogTime", 0L);
        // The timer is a shared singleton, so a session left running by another test would
        // otherwise show as running here.
        ElapsedTimer.Holder.INSTANCE.started = false;
        PhoneStorage.made.clear();
        DeviceShadows.services.clear();
    }

    @Test
    public void code9959953OpensTheToolWhoseStartAllAndStopAllRunEachLogInASessionFolder() {
        Phone.dial("9959953");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ModemOfflineLogOperationActivity.class.getName(), opened.getComponent().getClassName());
        // The tool is built with the intent the dial code produced, so it opens exactly as the
        // dialer launched it.
        Activity tool = Robolectric.buildActivity(ModemOfflineLogOperationActivity.class, opened).setup().get();
        assertEquals("Mobile Log停止录制 Modem Log停止录制 Network Log停止录制", tips(tool));

        // The mark limits shellSince to the commands this test issues.
        long mark = Phone.shellMark();
        click(tool, R.id.start_all_log_bt);
        String folder = SystemProperties.get("persist.logd.diag.location");
        // The session folder is named from 8 digits, 6 digits and "_logs" under /sdcard/diag_logs,
        // and it is created before any log starts.
        assertTrue(folder, folder.matches("/sdcard/diag_logs/\\d{8}_\\d{6}_logs"));
        assertTrue(PhoneStorage.made.contains(folder));
        // each log starts once the session folder is the location
        assertEquals(new HashSet<>(Arrays.asList("start logcatlog @ " + folder, "start diag_mdlog_start @ " + folder,
                "start vendor.diag.tcpdump @ " + folder)), new HashSet<>(DeviceShadows.services));
        for (String p : new String[] {"debug.offline_log.enable", "debug.offline_log.mobile.enable", "debug.offline_log.network.enable"})
            assertEquals(p, "true", SystemProperties.get(p));
        assertEquals(RUNNING, tips(tool));
        assertEquals("停止", text(tool, R.id.start_all_log_bt));

        // The list is emptied so that only what stopping does is compared.
        DeviceShadows.services.clear();
        click(tool, R.id.start_all_log_bt);
        // The modem log is stopped by starting the diag_mdlog_stop service, recorded while the
        // location is still the session folder. The other two logs are stopped as services.
        assertEquals(new HashSet<>(Arrays.asList("stop logcatlog", "stop vendor.diag.tcpdump", "start diag_mdlog_stop @ " + folder)),
                new HashSet<>(DeviceShadows.services));
        for (String p : new String[] {"debug.offline_log.enable", "debug.offline_log.mobile.enable", "debug.offline_log.network.enable"})
            assertEquals(p, "false", SystemProperties.get(p));
        // PhoneStorage records an entry that pairs /data/local/log with the session's logcatlog
        // subfolder.
        assertTrue(PhoneStorage.made.contains("/data/local/log -> " + folder + "/logcatlog"));
        String shell = Phone.shellSince(mark);
        // The shell log must hold the cleanup of /data/local/log, the copy of the tcpdump captures
        // into the session folder, and their removal.
        assertTrue(shell, shell.contains("rm -rf /data/local/log/*"));
        assertTrue(shell, shell.contains("cp  /data/vendor/modem/diag_logs/tcpdump* " + folder));
        assertTrue(shell, shell.contains("rm -rf /data/vendor/modem/diag_logs/tcpdump*"));
        assertEquals("Mobile Log停止录制 Modem Log停止录制 Network Log停止录制", tips(tool));
        assertEquals("开始", text(tool, R.id.start_all_log_bt));
    }

    @Test
    public void settingsResultMarksLogsNotControlledAndStartAllLeavesThemOff() {
        // The settings button opens the settings screen for a result with request code 1000.
        Activity tool = Robolectric.buildActivity(ModemOfflineLogOperationActivity.class).setup().get();
        click(tool, R.id.settings_bt);
        ShadowActivity.IntentForResult settings = shadowOf(tool).getNextStartedActivityForResult();
        assertEquals(ModemOfflineLogSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(1000, settings.requestCode);

        // With mobile off, its tile reads as not controlled. Start-all then starts only the other
        // two services and never sets the mobile flag, which stays empty.
        result(tool, false, true, true);
        assertEquals("Mobile Log不受控制 Modem Log停止录制 Network Log停止录制", tips(tool));
        click(tool, R.id.start_all_log_bt);
        assertEquals(2, DeviceShadows.services.size());
        assertFalse(DeviceShadows.services.toString(), DeviceShadows.services.toString().contains("logcatlog"));
        assertEquals("", SystemProperties.get("debug.offline_log.mobile.enable"));
        assertEquals("Mobile Log不受控制 Modem Log开始录制 Network Log开始录制", tips(tool));
    }

    @Test
    public void startAllRefusesWhenNothingIsControlledALogRunsOrTheLastStopIsUnder10sAgo() {
        Activity tool = Robolectric.buildActivity(ModemOfflineLogOperationActivity.class).setup().get();
        // Each of the first two attempts gets its own toast. With nothing controlled, start-all
        // refuses. Then the network flag reads "true" though network is not controlled, which
        // counts as a log already running.
        result(tool, false, false, false);
        click(tool, R.id.start_all_log_bt);
        SystemProperties.set("debug.offline_log.network.enable", "true"); // running, though not controlled
        result(tool, true, true, false);
        click(tool, R.id.start_all_log_bt);
        SystemProperties.set("debug.offline_log.network.enable", "false");
        result(tool, true, true, true);
        // With all three controlled, this click starts and the next one stops. The third comes
        // less than 10 s after that stop, because the looper clock is not advanced, so it is
        // refused with the third toast.
        click(tool, R.id.start_all_log_bt);
        click(tool, R.id.start_all_log_bt);
        click(tool, R.id.start_all_log_bt);
        assertEquals(Arrays.asList("没有日志开启", "已存在日志正在抓取，请停止后再开始抓取新日志", "请保证两次log间隔10s以上"), Phone.toasts());
        assertEquals("开始", text(tool, R.id.start_all_log_bt));
    }

    @Test
    public void timerShowsTheSessionTimeAndKeepsItWhenSettingsReturns() {
        Activity tool = Robolectric.buildActivity(ModemOfflineLogOperationActivity.class).setup().get();
        click(tool, R.id.start_all_log_bt);
        // 3,725,000 ms is 3600 + 120 + 5 seconds, or 01:02:05. The pattern allows seconds from 00
        // to 19 for the time the ticks add.
        ElapsedTimer.Holder.INSTANCE.startTimeMillis -= 3_725_000; // 1 h 2 min 5 s ago
        tick();
        assertTrue(text(tool, R.id.show_time), text(tool, R.id.show_time).matches("01:02:[01]\\d"));
        // The shown time is also stored under currentTime in the modem_name preferences.
        SharedPreferences prefs = tool.getSharedPreferences("modem_name", Activity.MODE_PRIVATE);
        assertTrue(prefs.getString("currentTime", ""), prefs.getString("currentTime", "").matches("01:02:[01]\\d"));

        // A settings result that arrives during a session keeps the tiles recording and the timer
        // running.
        result(tool, true, true, true);
        assertEquals(RUNNING, tips(tool));
        tick();
        assertTrue(text(tool, R.id.show_time), text(tool, R.id.show_time).matches("01:02:[01]\\d"));

        // A new instance shows a running session and the same elapsed time, because the timer and
        // the recording flags outlive the screen.
        Activity reopened = Robolectric.buildActivity(ModemOfflineLogOperationActivity.class).setup().get();
        tick();
        assertEquals("停止", text(reopened, R.id.start_all_log_bt));
        assertTrue(text(reopened, R.id.show_time), text(reopened, R.id.show_time).matches("01:02:[01]\\d"));
    }

    @Test
    public void sessionFolderFollowsTheStorageChosenInSettings() {
        // Choosing data storage points the location at the vendor modem folder, and the session
        // folder is created under it.
        Activity settings = Robolectric.buildActivity(ModemOfflineLogSettingsActivity.class).setup().get();
        click(settings, R.id.setting_data_rb);
        assertEquals("/data/vendor/modem/diag_logs", SystemProperties.get("persist.logd.diag.location"));
        assertEquals("/data/vendor/modem/diag_logs/", startAndStop().replaceAll("\\d{8}_\\d{6}_logs$", ""));

        // With newlocation set to "1", the settings screen hides the sdcard option and offers the
        // new sdcard location instead.
        SystemProperties.set("persist.logd.diag.newlocation", "1");
        settings = Robolectric.buildActivity(ModemOfflineLogSettingsActivity.class).setup().get();
        assertFalse(settings.findViewById(R.id.setting_sdcard_rb).isShown());
        click(settings, R.id.setting_sdcard_new_rb);
        assertEquals("/sdcard/Examplecorp/diag_logs", SystemProperties.get("persist.logd.diag.location"));
        assertEquals("/sdcard/Examplecorp/diag_logs/", startAndStop().replaceAll("\\d{8}_\\d{6}_logs$", ""));
    }

    @Test
    public void settingsScreenKeepsItsChoicesHandsThemOnAndReturnsTheSwitches() {
        // Opening settings clears persist.logd.diag.bootup. On qcom it also loads the RIL hook and
        // sets the default sdcard location.
        SystemProperties.set("persist.logd.diag.bootup", "true");
        Activity settings = Robolectric.buildActivity(ModemOfflineLogSettingsActivity.class).setup().get();
        assertTrue(QcRilHookLoader.mReady);
        assertNotNull(QcRilHookLoader.mHookAgent);
        assertEquals("", SystemProperties.get("persist.logd.diag.bootup"));
        assertEquals("/sdcard/diag_logs", SystemProperties.get("persist.logd.diag.location"));
        // Modem is switched off, the qcril row's checkbox is set, and data storage is chosen.
        click(settings, R.id.setting_modem_sw);
        click(settings, R.id.setting_qcril_rl);
        click(settings, R.id.setting_data_rb);
        assertEquals("/data/vendor/modem/diag_logs", SystemProperties.get("persist.logd.diag.location"));

        Activity again = Robolectric.buildActivity(ModemOfflineLogSettingsActivity.class).setup().get();
        // A second instance shows these choices: mobile and network still on, modem off, and both
        // the qcril box and data storage set.
        assertEquals("true false true true true", checks(again, R.id.setting_mobile_sw, R.id.setting_modem_sw,
                R.id.setting_network_sw, R.id.setting_qcril_cb, R.id.setting_data_rb));
        // Back navigation sets result 1005 with the three switch states and finishes the screen.
        click(again, R.id.toolbar_navigation);
        assertEquals(1005, shadowOf(again).getResultCode());
        Intent back = shadowOf(again).getResultIntent();
        assertEquals("true false true", back.getBooleanExtra("mobileState", false) + " "
                + back.getBooleanExtra("modemState", true) + " " + back.getBooleanExtra("networkState", false));
        assertTrue(again.isFinishing());
    }

    @Test
    public void settingsRowsOpenTheThreeLogScreensAndTrainModeOpensMetroScan() {
        Activity settings = Robolectric.buildActivity(ModemOfflineLogSettingsActivity.class).setup().get();
        for (int row : new int[] {R.id.setting_mobile_rl, R.id.setting_modem_rl, R.id.setting_network_rl, R.id.train_mode_btn})
            click(settings, row);
        List<Class<?>> opened = Arrays.asList(MetroScanActivity.class, NetworkLogSetActivity.class,
                ModemLogSetActivity.class, MobileLogSetActivity.class); // latest first
        for (Class<?> screen : opened) {
            ShadowActivity.IntentForResult next = shadowOf(settings).getNextStartedActivityForResult();
            assertEquals(screen.getName(), next.intent.getComponent().getClassName());
            // Only the metro screen is started for a result, with 1000. The three log screens are
            // started with request code -1, which is how a plain start is recorded.
            assertEquals(screen == MetroScanActivity.class ? 1000 : -1, next.requestCode);
        }
    }

    private static String startAndStop() {
        // lastLogTime is reset so the 10-second gap check does not refuse a second session started
        // within the same test.
        ReflectionHelpers.setStaticField(ModemOfflineLogOperationActivity.class, "lastLogTime", 0L);
        Activity tool = Robolectric.buildActivity(ModemOfflineLogOperationActivity.class).setup().get();
        click(tool, R.id.start_all_log_bt);
        String folder = SystemProperties.get("persist.logd.diag.location");
        click(tool, R.id.start_all_log_bt);
        return folder;
    }

    private static void result(Activity tool, boolean mobile, boolean modem, boolean network) {
        click(tool, R.id.settings_bt);
        Intent data = new Intent().putExtra("mobileState", mobile).putExtra("modemState", modem).putExtra("networkState", network);
        // The settings screen's answer is faked with result code 1005, so no settings activity has
        // to run.
        shadowOf(tool).receiveResult(shadowOf(tool).getNextStartedActivityForResult().intent, 1005, data);
        idle();
    }

    private static void tick() {
        // This moves the clock one second, so the timer ticks, then runs Phone.idle for whatever
        // the tick posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        idle();
    }

    private static String tips(Activity tool) {
        StringBuilder s = new StringBuilder();
        // Each tile is a layout whose label is the tv_bt_text view inside it.
        for (int tile : new int[] {R.id.mobile_log_ctrl_bt, R.id.modem_log_ctrl_bt, R.id.network_log_ctrl_bt})
            s.append(s.length() > 0 ? " " : "").append(((TextView) tool.findViewById(tile).findViewById(R.id.tv_bt_text)).getText());
        return s.toString();
    }

    private static String checks(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() > 0 ? " " : "").append(((CompoundButton) a.findViewById(id)).isChecked());
        return s.toString();
    }
}
