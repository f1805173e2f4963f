/*
 * Tests for dial codes on qcom hardware, with ro.product.first_api_level set to 35. The codes are
 * audio 996996, media 4679, dynamic audio 998998, Bluetooth 5959, coexistence 289434, display
 * 990990, bug report 284, EFS wipe 25327337, offline log 6335463, camera 126126 and 999999, and
 * 7070. Each test dials through Phone and checks properties, Settings, toasts, started screens,
 * shell output and broadcasts. The helpers look only at the newest broadcast with a given action.
 * assertResult checks its state, success flag and code, and secretCode284Sent checks whether the
 * last secret-code broadcast targets 284, the bug report code.
 */
package com.alravio.catchlog.handlers;

import static com.alravio.catchlog.Phone.prop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Parcel;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.activity.CitBluetoothLoggingConfirmActivity;
import com.alravio.catchlog.magicnumber.KernelLogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.AudioLogHandler;
import unnamed.IIntentAwareService;

/** The audio, Bluetooth, display, debug and camera codes on a Qualcomm phone. */
@RunWith(RobolectricTestRunner.class)
public class QcomCodesTest {
    private static final String RESULT = "com.miui.core.intent.ACTION_CATCH_FULL_LOG_RESULT";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
        ShadowSystemProperties.override("ro.product.first_api_level", "35");
    }

    /**
     * Shorthand for seeding a property before a dial.
     */
    private static void set(String key, String value) {
        ShadowSystemProperties.override(key, value);
    }

    /** The last broadcast with this action, or null. */
    private Intent sent(String action) {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        // Scans from the end so that when start and stop both send the same action, the later one
        // is returned.
        for (int i = all.size() - 1; i >= 0; i--) if (action.equals(all.get(i).getAction())) return all.get(i);
        return null;
    }

    private void assertResult(String state, boolean success, String code) {
        Intent r = sent(RESULT);
        assertEquals(state, r.getStringExtra("extra_state"));
        // The default is the opposite of the expected flag, so a result without extra_is_success
        // fails the check.
        assertEquals(success, r.getBooleanExtra("extra_is_success", !success));
        assertEquals(code, r.getStringExtra("extra_secret_code"));
    }

    private boolean secretCode284Sent() {
        Intent i = sent("android.provider.Telephony.SECRET_CODE");
        // Only the newest secret-code broadcast counts, so a later broadcast for another code
        // makes this false.
        return i != null && "android_secret_code://284".equals(i.getDataString());
    }

    @Test
    public void audioLogStartRunsTheCodecTimerAndStopUndoesIt() throws Exception {
        // The handler comes from the shared AppConfig.Holder.INSTANCE map, so its timer field
        // shows the effect of the dials below.
        AudioLogHandler handler = (AudioLogHandler) AppConfig.Holder.INSTANCE.handlers.get("996996");
        Phone.dial("996996", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals("true", prop("debug.offline_log.enable"));
        assertEquals("audio", prop("debug.offline_log.module"));
        // Start also sets the sensor diag buffer log to false and starts diag_mdlog, and stop
        // reverses both.
        assertEquals("false", prop("debug.sensors.diag_buffer_log"));
        assertEquals("diag_mdlog_start", prop("ctl.start"));
        assertEquals("Audio offline log started", Phone.toastScreen());
        assertResult("start", true, "996996");
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The codec parameter is set later than the dial returns, so this polls up to 100 times at
        // 10 ms, about one second, before asserting.
        for (int i = 0; i < 100 && shadowOf(am).getParameter("audio.codec.pa.debug") == null; i++) Thread.sleep(10);
        assertEquals("1", shadowOf(am).getParameter("audio.codec.pa.debug"));
        // The timer stays non-null while the offline log runs, and stop sets it back to null.
        assertNotNull(handler.timer);

        Phone.dial("996996", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertNull(handler.timer);
        assertEquals("false", prop("debug.offline_log.enable"));
        // After stop the module property reads as the four-letter string "null", not as empty.
        assertEquals("null", prop("debug.offline_log.module"));
        assertEquals("true", prop("debug.sensors.diag_buffer_log"));
        assertEquals("diag_mdlog_stop", prop("ctl.start"));
        assertEquals("Audio offline log stopped and saved", Phone.toastScreen());
        // After stop, the media scanner is asked to scan the diag_logs folder.
        assertTrue(sent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).getDataString().endsWith("/diag_logs"));
        assertTrue(secretCode284Sent());
        assertResult("stop", true, "996996");
    }

    @Test
    public void audioLogStartWhenAlreadyOnOnlyReports() {
        set("debug.offline_log.enable", "true");
        // With the offline log already on, start runs nothing: no ctl.start, no timer and no
        // toast. It still reports start as a success.
        Phone.dial("996996", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals("", prop("ctl.start"));
        assertNull(((AudioLogHandler) AppConfig.Holder.INSTANCE.handlers.get("996996")).timer);
        assertResult("start", true, "996996");
        assertEquals("", Phone.toastScreen());
    }

    @Test
    public void audioLogTogglesWithoutReporting() {
        // Bare dials toggle on and then off with toasts, but never send a result broadcast.
        Phone.dial("996996");
        assertEquals("true", prop("debug.offline_log.enable"));
        assertEquals("Audio offline log started", Phone.toastScreen());
        Phone.dial("996996");
        assertEquals("false", prop("debug.offline_log.enable"));
        assertEquals("diag_mdlog_stop", prop("ctl.start"));
        assertEquals("Audio offline log stopped and saved", Phone.toastScreen());
        assertNull(sent(RESULT));
    }

    @Test
    public void mediaLogTagsToggleAndTellTheMediaLogReceiver() {
        // Each dial switches the media tags between VERBOSE and INFO and sends a mediaclog
        // broadcast to the media module package, so two dials give two broadcasts.
        Phone.dial("4679");
        assertEquals("VERBOSE", prop("log.tag.MediaProvider"));
        assertEquals("VERBOSE", prop("log.tag.FuseDaemon"));
        assertEquals("Media storage verbose log on", Phone.toastScreen());
        Intent toMedia = sent("xiaomi.intent.action.mediaclog");
        assertEquals("com.android.providers.media.module", toMedia.getComponent().getPackageName());
        Phone.dial("4679");
        assertEquals("INFO", prop("log.tag.ModernMediaScanner"));
        assertEquals("Media storage verbose log off", Phone.toastScreen());
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "xiaomi.intent.action.mediaclog".equals(i.getAction())).count());
    }

    @Test
    public void dynamicAudioTagsToggleButAnExplicitStartOnlyShowsTheToast() {
        Phone.dial("998998");
        assertEquals("true", prop("log.tag.DynamicAudioLog"));
        assertEquals("V", prop("log.tag.AudioFlinger"));
        assertEquals("Dynamic audio log on", Phone.toastScreen());
        Phone.dial("998998");
        assertEquals("false", prop("log.tag.DynamicAudioLog"));
        assertEquals("D", prop("log.tag.APM_AudioPolicyManager"));
        assertEquals("Dynamic audio log off", Phone.toastScreen());
        // An explicit start leaves the tags as the previous toggle left them and the toast screen
        // empty.
        Phone.dial("998998", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals("false", prop("log.tag.DynamicAudioLog"));
        assertEquals("", Phone.toastScreen());
    }

    @Test
    public void bluetoothStartTurnsSnoopOnRestartsTheAdapterAndReports() {
        long mark = Phone.shellMark();
        // Start sets snoop, tag and logd size properties, starts logd-reinit, leaves the adapter
        // enabled and clears two log folders.
        Phone.dial("5959", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals("true", prop("persist.bluetooth.btsnoopenable"));
        assertEquals("verbose", prop("persist.log.tag.bluetooth"));
        assertEquals("full", prop("persist.bluetooth.btsnooplogmode"));
        assertEquals("8388608", prop("persist.logd.size"));
        assertEquals("logd-reinit", prop("ctl.start"));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The two rm commands must appear back to back in the shell record, joined by a newline
        // and two spaces.
        assertTrue(Phone.shellSince(mark).contains("< rm -rf /data/debuglogger/*\n  < rm -rf /sdcard/MIUI/debug_log/common/*"));
        assertResult("start", true, "5959");
    }

    @Test
    public void bluetoothStartForTheAudioModuleStartsTheDiagLog() {
        // Passing 996996 in extra_other_moudle makes the Bluetooth start also start diag_mdlog.
        Phone.dial("5959", "extra_action", "start", "extra_caller", "miuibugreport", "extra_other_moudle", "996996");
        assertEquals("diag_mdlog_start", prop("ctl.start"));
        assertResult("start", true, "5959");
    }

    @Test
    public void bluetoothStopRestoresCollectsAndReports() {
        set("persist.bluetooth.btsnoopenable", "true");
        long mark = Phone.shellMark();
        // With snoop seeded on, the stop turns it off, copies the Bluetooth logs, requests a bug
        // report through 284 and reports.
        Phone.dial("5959", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertEquals("false", prop("persist.bluetooth.btsnoopenable"));
        assertEquals("disabled", prop("persist.bluetooth.btsnooplogmode"));
        assertEquals("Bluetooth log stopped and saved", Phone.toastScreen());
        assertTrue(Phone.shellSince(mark).contains("cp -rf /data/misc/bluetooth/logs/*"));
        assertTrue(secretCode284Sent());
        assertResult("stop", true, "5959");
    }

    @Test
    public void bluetoothToggleAsksToConfirmThenStopsAndRestoresLogdSize() {
        set("persist.logd.size", "262144");
        // With snoop off, a bare dial opens the confirm screen instead of starting logging
        // directly.
        Phone.dial("5959");
        assertEquals(CitBluetoothLoggingConfirmActivity.class.getName(), Phone.started());
        set("persist.bluetooth.btsnoopenable", "true");
        set("persist.logd.size", "8388608");
        // Seeding snoop on and a larger logd size makes this bare dial stop logging. It stops
        // logcatlog and puts logd size back to 262144, the value seeded before the first dial,
        // without sending a result.
        Phone.dial("5959");
        assertEquals("false", prop("persist.bluetooth.btsnoopenable"));
        assertEquals("logcatlog", prop("ctl.stop"));
        assertEquals("262144", prop("persist.logd.size"));
        assertEquals("Bluetooth log stopped and saved", Phone.toastScreen());
        assertTrue(secretCode284Sent());
        assertNull(sent(RESULT));
    }

    @Test
    public void coexistenceLogStartAsksToConfirmAndStopReports() {
        set("ro.debuggable", "1");
        set("debug.catchlog.trace_address", "127.0.0.1");
        long mark = Phone.shellMark();
        // With ro.debuggable at 1, the coexistence start opens the Bluetooth confirm screen, sends
        // a wlan unit-test command and still reports start.
        Phone.dial("289434", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals(CitBluetoothLoggingConfirmActivity.class.getName(), Phone.started());
        assertTrue(Phone.shellSince(mark).contains("iwpriv wlan0 setUnitTestCmd 4 2 11 1"));
        assertResult("start", true, "289434");
        set("persist.bluetooth.btsnoopenable", "true");
        // The shell check after stop reads from the earlier mark, so it covers the output of both
        // dials.
        Phone.dial("289434", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertEquals("false", prop("persist.bluetooth.btsnoopenable"));
        assertEquals("Bluetooth log stopped and saved", Phone.toastScreen());
        assertTrue(Phone.shellSince(mark).contains("iwpriv wlan0 setUnitTestCmd 4 2 12 0"));
        assertResult("stop", true, "289434");
    }

    @Test
    public void coexistenceLogOnAWcnChipStopsTheDumpsItStarted() {
        set("ro.hardware.wlan.chip", "WCN6750");
        set("debug.catchlog.trace_address", "127.0.0.1");
        long mark = Phone.shellMark();
        // With ro.hardware.wlan.chip at WCN6750, start and stop issue wlan dump commands ending in
        // 1 and 0.
        Phone.dial("289434", "extra_action", "start", "extra_caller", "miuibugreport");
        assertTrue(Phone.shellSince(mark).contains("iwpriv wlan0 dump 2 6 6 1"));
        Phone.dial("289434", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertTrue(Phone.shellSince(mark).contains("iwpriv wlan0 dump 2 6 6 0"));
    }

    @Test
    public void displayLogStartStopAndCancelKeepTheFloatingWindowAsFound() {
        // Start turns miui_time_floating_window on, and stop turns it off again.
        Phone.dial("990990", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "miui_time_floating_window", 0));
        assertEquals("true", prop("debug.offline_log.enable"));
        assertEquals("save display log start", Phone.toastScreen());
        assertResult("start", true, "990990");
        Phone.dial("990990", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "miui_time_floating_window", 1));
        assertEquals("false", prop("debug.offline_log.enable"));
        assertEquals("Finished save display log", Phone.toastScreen());
        assertTrue(secretCode284Sent());
        assertResult("stop", true, "990990");

        // With the window already on, start followed by cancel leaves it on and the offline log
        // off, which matches the value the window had before the start.
        Settings.System.putInt(app.getContentResolver(), "miui_time_floating_window", 1);
        Phone.dial("990990", "extra_action", "start", "extra_caller", "miuibugreport");
        Phone.dial("990990", "extra_action", "cancel", "extra_caller", "miuibugreport");
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "miui_time_floating_window", 0));
        assertEquals("false", prop("debug.offline_log.enable"));
    }

    @Test
    public void displayLogToggles() {
        // Bare dials toggle the display log and the window setting, with no result broadcast.
        Phone.dial("990990");
        assertEquals("true", prop("debug.offline_log.enable"));
        assertEquals("save display log start", Phone.toastScreen());
        Phone.dial("990990");
        assertEquals("false", prop("debug.offline_log.enable"));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "miui_time_floating_window", 1));
        assertEquals("Finished save display log", Phone.toastScreen());
        assertNull(sent(RESULT));
    }

    @Test
    public void bugReportZipsThroughTheDeviceShellAndToastsThePath() {
        long mark = Phone.shellMark();
        // A bare 284 dial runs bugreportz -s, hands the zip path to the media scanner and puts
        // that path in the first toast.
        Phone.dial("284");
        assertEquals("Capturing a bug report, about 1 minute…", Phone.toastScreen());
        assertTrue(Phone.shellSince(mark).contains("bugreportz -s"));
        String path = sent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).getData().getPath();
        // The file name must be bugreport, four digits, a dash, six digits and .zip, inside
        // debug_log.
        assertTrue(path, path.matches(".*/debug_log/bugreport-\\d{4}-\\d{6}\\.zip"));
        assertEquals("Bug report saved: " + path, Phone.toasts().get(0));
    }

    @Test
    public void bugReportIsNotLeftReadableByOtherApps() throws IOException {
        Phone.dial("284");
        String path = sent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).getData().getPath();
        // The saved zip's POSIX permissions must not include others-read.
        assertFalse(Files.getPosixFilePermissions(Paths.get(path)).contains(PosixFilePermission.OTHERS_READ));
    }

    @Test
    public void bugReportOnMiuiCopiesTheLogsInstead() {
        set("ro.miui.ui.version.name", "V14");
        long mark = Phone.shellMark();
        // With ro.miui.ui.version.name set, 284 copies log files with cp -f and sends a storexms
        // broadcast to the named package instead of running bugreportz.
        Phone.dial("284");
        String shell = Phone.shellSince(mark);
        assertTrue(shell.contains("cp -f /data/vendor/wlan_logs/tcpdump.*"));
        assertTrue(shell.contains("cp -f /data/mqsas/xms/telephony_statistic.txt"));
        assertTrue(shell.contains("cp -f /data/vendor/ramdump/mcrash_history"));
        assertFalse(shell.contains("bugreportz"));
        assertEquals("com.miui.daemon", sent("mqsas.intent.storexms").getPackage());
    }

    @Test
    public void efsWipeTriesTheRecoveryCommandUnlessTheDeviceIsExempt() {
        // Without the exempt property, the wipe's reflective call fails under the test runtime.
        // The first ERROR entry under that log tag carries the InvocationTargetException.
        Phone.dial("25327337");
        ShadowLog.LogItem failed = ShadowLog.getLogsForTag("N0").stream()
                .filter(l -> l.type == Log.ERROR).findFirst().get();
        assertTrue(failed.throwable instanceof InvocationTargetException);
        // Logs are cleared so the second check sees only the second dial's entries.
        ShadowLog.clear();
        set("persist.radio.ever.siml", "true");
        // With persist.radio.ever.siml true, no clearefs entry is logged, so the wipe is not
        // attempted.
        Phone.dial("25327337");
        assertTrue(ShadowLog.getLogsForTag("N0").stream().noneMatch(l -> l.msg.equals("clearefs")));
    }

    @Test
    public void offlineLogDumpReportsTheCopy() {
        // A dump from internaltest with extra_flag 1 reports the dump with success false and
        // starts no activity.
        Phone.dial("6335463", "extra_action", "dump", "extra_caller", "internaltest", "extra_flag", 1);
        assertResult("dump", false, "6335463");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offlineLogCodeOpensTheKernelLogScreen() {
        // A bare dial opens KernelLogActivity instead of reporting.
        Phone.dial("6335463");
        assertEquals(KernelLogActivity.class.getName(), Phone.started());
    }

    @Test
    public void cameraLogEntryToggles() {
        Phone.dial("126126");
        assertEquals("1", prop("persist.vendor.camera.logentry"));
        Phone.dial("126126");
        assertEquals("0", prop("persist.vendor.camera.logentry"));
        assertEquals(List.of("Camera log entry closed", "Camera log entry resumed"), Phone.toasts());
    }

    /** A camera service that records what it is told. */
    static class CameraService extends Binder {
        /**
         * One entry per transaction, in the form code:int:string read from the parcel.
         */
        final List<String> told = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws for a parcel not written with IIntentAwareService.DESCRIPTOR, so only calls
            // made through that interface are recorded.
            data.enforceInterface(IIntentAwareService.DESCRIPTOR);
            told.add(code + ":" + data.readInt() + ":" + data.readString());
            // Returning true marks every transaction as handled.
            return true;
        }
    }

    @Test
    public void cameraBugreportLifecycleReachesTheCameraService() {
        String name = "vendor.xiaomi.hardware.aidl.intentaware.IIntentAwareService/default";
        CameraService service = new CameraService();
        // Registers the recorder under the AIDL instance name so the camera handler's service
        // lookup finds it.
        ShadowServiceManager.addBinderService(name, IIntentAwareService.class, () -> service);
        Map<String, Object> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        // Reflection sets the registry entry's cachedBinder so the lookup hands back this exact
        // instance.
        ReflectionHelpers.setField(services.get(name), "cachedBinder", service);
        set("persist.logd.size", "262144");

        // Start with flag 3 raises logd size to 8388608 and keeps the previous 262144 in the
        // catch_log preferences as init_log_size. Complete puts that value back.
        Phone.dial("999999", "extra_action", "start", "extra_caller", "miuibugreport", "extra_flag", 3);
        assertEquals("8388608", prop("persist.logd.size"));
        assertEquals("262144", app.getSharedPreferences("catch_log", 0).getString("init_log_size", ""));
        Phone.dial("999999", "extra_action", "complete", "extra_caller", "miuibugreport", "extra_flag", 3);
        assertEquals("262144", prop("persist.logd.size"));
        Phone.dial("999999", "extra_action", "dump", "extra_caller", "other", "extra_flag", 3);
        Phone.dial("999999", "extra_action", "dump", "extra_caller", "internaltest", "extra_flag", 0);
        Phone.dial("999999", "extra_action", "dump", "extra_caller", "internaltest", "extra_flag", 3);
        // The five dials record only three transactions, each with code 2 and int 10002, and their
        // strings end in 1, 4 and 5.
        assertEquals(List.of("2:10002:3  1", "2:10002:3  4", "2:10002:3  5"), service.told);
    }

    @Test
    public void disablingAllLogsMasksTheCameraLogAndRestartsItsService() {
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.SYSTEM_UID, "com.jtom.userprobation");
        Phone.dial("7070", "extra_action", "start", "extra_caller", "internaltest");
        long mask = Long.parseLong(prop("persist.vendor.camlog.logmask"));
        // Masking with 0x6000000000000000 keeps bits 61 and 62, so this checks that bit 61 is set
        // and bit 62 is clear, whatever the other bits are.
        assertEquals(0x2000000000000000L, mask & 0x6000000000000000L);
        // The camera service restart is requested through a KILL_CAMERA_SERVICE broadcast.
        assertNotNull(sent("com.android.camera.action.KILL_CAMERA_SERVICE"));
    }
}
