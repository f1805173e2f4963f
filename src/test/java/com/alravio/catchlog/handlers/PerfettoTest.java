/*
 * Tests for trace code 899421 on qcom hardware, along two paths. With extra_caller miuibugreport
 * or internaltest, actions become broadcasts to the TRACEUR receiver, sent only once the package
 * manager resolves it. Without a caller, a bare dial either stops a running detached perfetto
 * session named MiTraceur or opens CitTraceLoggingConfirmActivity, and an explicit start launches
 * that session through a shell here-document. The confirm screen's button sends the secret-code
 * intent with isConfirm, which starts the session and reports only a result that carries no code.
 */
package com.alravio.catchlog.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemProperties;
import android.provider.Settings;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.activity.CitTraceLoggingConfirmActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

/** Trace code 899421 on a Qualcomm phone: through the trace app, or a detached perfetto session. */
@RunWith(RobolectricTestRunner.class)
public class PerfettoTest {
    /**
     * Serves both as the broadcast action and as the receiver class name in the resolve entry
     * below.
     */
    private static final String TRACEUR = "com.android.traceur.PgcReceiver";
    private Application app;

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
        app = RuntimeEnvironment.getApplication();
    }

    private int traceurBroadcasts() {
        return Phone.broadcasts(TRACEUR, "com.android.traceur").size();
    }

    @Test
    public void bugReportAndTestCallersDriveTheTraceAppAndReport() {
        Phone.dial("899421", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals(0, traceurBroadcasts()); // no trace app: only logged
        assertTrue(Phone.results().isEmpty());

        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = "com.android.traceur";
        receiver.activityInfo.name = TRACEUR;
        // Registers a receiver for the TRACEUR action in its package, so from here on the
        // handler's lookup finds it and broadcasts.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(TRACEUR).setPackage("com.android.traceur"), receiver);
        // extra_flag 2 is passed on as trace_max_size. Start also sets the global
        // dumpPerformanceState to 1, and stop resets it to 0.
        Phone.dial("899421", "extra_action", "start", "extra_caller", "miuibugreport", "extra_flag", 2);
        Intent start = Phone.broadcasts(TRACEUR, "com.android.traceur").get(0);
        assertEquals("trace_start", start.getStringExtra("ACTION"));
        assertEquals(2, start.getIntExtra("trace_max_size", 0));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "dumpPerformanceState", 0));

        Phone.dial("899421", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertEquals(3, traceurBroadcasts()); // trace_dump, then trace_stop
        assertEquals("trace_stop", Phone.broadcasts(TRACEUR, "com.android.traceur").get(2).getStringExtra("ACTION"));
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "dumpPerformanceState", 1));
        Phone.dial("899421", "extra_action", "cancel", "extra_caller", "internaltest");
        assertEquals(4, traceurBroadcasts()); // trace_stop only
        Phone.dial("899421", "extra_action", "dump", "extra_caller", "internaltest");
        assertEquals(4, traceurBroadcasts()); // not always on
        // extra_allways_on 1 lets the dump through as the fifth broadcast, at index 4.
        Phone.dial("899421", "extra_action", "dump", "extra_caller", "internaltest", "extra_allways_on", 1);
        assertEquals("trace_dump", Phone.broadcasts(TRACEUR, "com.android.traceur").get(4).getStringExtra("ACTION"));
        // Both dumps report success, though only the second one broadcast.
        assertEquals(Arrays.asList("899421 start true", "899421 stop true", "899421 cancel true", "899421 dump true", "899421 dump true"), Phone.results());
    }

    @Test
    public void toggleStopsARunningSessionOrAsksToStartOne() {
        long mark = Phone.shellMark();
        // No session runs and persist.traced.enable is unset, so the toggle opens the confirm
        // screen without querying perfetto.
        Phone.dial("899421");
        assertEquals(CitTraceLoggingConfirmActivity.class.getName(), Phone.started());
        assertFalse(Phone.shellSince(mark).contains("perfetto")); // traced off: perfetto not asked

        // An explicit start without a caller clears old traces and starts the detached session
        // with its config fed on stdin. It also sets persist.traced.enable, reports and files a
        // bug report.
        Phone.dial("899421", "extra_action", "start");
        String shell = Phone.shellSince(mark);
        assertTrue(shell, shell.contains("< rm -rf /data/local/traces/*"));
        assertTrue(shell, shell.contains("sh -c 'perfetto --detach=MiTraceur -o /data/local/traces/.trace-in-progress.trace -c - --txt <<PERFETTO_ARGUMENTS"));
        // The buffer size scales with cores at 38400 KB each, so 8 processors give "size_kb:
        // 307200".
        assertTrue(shell, shell.contains("size_kb: " + Runtime.getRuntime().availableProcessors() * 38400 + "\n"));
        assertTrue(shell, shell.contains("atrace_categories: \"memreclaim\""));
        assertEquals("1", SystemProperties.get("persist.traced.enable"));
        assertEquals(Arrays.asList("899421 start true"), Phone.results());
        assertEquals(1, Phone.bugreports());

        mark = Phone.shellMark();
        // With the session running, the toggle stops it, toasts and files a second bug report.
        Phone.dial("899421");
        assertTrue(Phone.shellSince(mark).contains("sh -c 'perfetto --stop --attach=MiTraceur'"));
        assertEquals("Trace stopped and saved", Phone.toastScreen());
        assertEquals(2, Phone.bugreports());

        mark = Phone.shellMark();
        // traced is now enabled, so the toggle first asks perfetto whether the session is
        // detached. After the stop above it is not, and the confirm screen opens again.
        Phone.dial("899421");
        assertTrue(Phone.shellSince(mark).contains("sh -c 'perfetto --is_detached=MiTraceur'"));
        assertEquals(CitTraceLoggingConfirmActivity.class.getName(), Phone.started());
    }

    @Test
    public void stopActionStopsTheSessionAndReportsWithTheExtrasOff() {
        long mark = Phone.shellMark();
        // Turning both extras off keeps the stop from showing anything or filing a bug report, but
        // it still reports its result.
        Phone.dial("899421", "extra_action", "stop", "extra_is_toast", false, "extra_is_catch_284", false);
        assertTrue(Phone.shellSince(mark).contains("sh -c 'perfetto --stop --attach=MiTraceur'"));
        assertEquals(Arrays.asList("899421 stop true"), Phone.results());
        assertTrue(Phone.screens().isEmpty());
        assertEquals(0, Phone.bugreports());
    }

    @Test
    public void confirmScreenStartsATraceThatReportsNothing() {
        CitTraceLoggingConfirmActivity screen = Robolectric.buildActivity(CitTraceLoggingConfirmActivity.class).setup().get();
        // button1 is the dialog's positive button. Idling the main looper lets the resulting
        // broadcast go out before it is read.
        screen.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        List<Intent> sent = Phone.broadcasts("android.provider.Telephony.SECRET_CODE", app.getPackageName());
        Intent start = sent.get(0);
        assertEquals("android_secret_code://899421", start.getDataString());
        assertTrue(start.getBooleanExtra("isConfirm", false));

        long mark = Phone.shellMark();
        // Sending the captured intent back, with isConfirm set, starts the session directly
        // instead of opening the screen again.
        Phone.send(start);
        Phone.settle(60);
        assertTrue(Phone.shellSince(mark).contains("perfetto --detach=MiTraceur"));
        assertEquals(Arrays.asList("null null true"), Phone.results()); // only the screen's own, without a code
        assertEquals(0, Phone.bugreports());
        assertEquals(Arrays.asList("Trace logging started"), Phone.toasts());

        mark = Phone.shellMark();
        Phone.dial("899421"); // the session runs: the toggle stops it
        assertTrue(Phone.shellSince(mark).contains("perfetto --stop --attach=MiTraceur"));
    }
}
