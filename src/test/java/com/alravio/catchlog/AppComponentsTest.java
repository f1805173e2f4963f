/*
 * Drives the app's components under Robolectric: the catch-log content provider, the
 * check-log-state job, the screenshot broadcast receiver, the catch-log service and the toast
 * activity. Each test sets shared preferences, a global setting or AppConfig's start time first.
 * It then checks what the component returns, broadcasts, starts or records.
 */
package com.alravio.catchlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.alravio.catchlog.activity.CitForToastActivity;
import com.alravio.catchlog.job.CheckLogStateJobService;
import com.alravio.catchlog.manager.ThreadManager;
import com.alravio.catchlog.provider.CatchLogProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.AppConfig;

/** The components that the manifest joins to the app, each driven as its caller drives it. */
@RunWith(RobolectricTestRunner.class)
public class AppComponentsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void providerListsEachCatchItemWithItsAlwaysOnState() {
        // Registers the provider under the authority that the query URIs below use, so the
        // resolver reaches it.
        Robolectric.setupContentProvider(CatchLogProvider.class, "com.alravio.catchlog.catchlogprovider");
        // commit writes synchronously, so the provider sees the always-on list before the query
        // runs.
        app.getSharedPreferences("catch_log", Context.MODE_PRIVATE).edit().putString("always_on_list", "9434").commit();
        ContentResolver resolver = app.getContentResolver();

        try (Cursor cursor = resolver.query(Uri.parse("content://com.alravio.catchlog.catchlogprovider/get_config"), null, null, null, null)) {
            // The column names are asserted exactly as the provider spells them, "moudleName"
            // included.
            assertEquals(Arrays.asList("moudleName", "magicCode", "supportLifecycle", "alwaysOn"), Arrays.asList(cursor.getColumnNames()));
            // Thirteen rows are expected; the first is Modem 995995, with lifecycle support and
            // not always on.
            assertEquals(13, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Modem", cursor.getString(0));
            assertEquals("995995", cursor.getString(1));
            assertEquals("true", cursor.getString(2));
            assertEquals("false", cursor.getString(3));
            // Walks every row; the 9434 row, named in always_on_list, must report alwaysOn as
            // "true".
            do {
                if ("9434".equals(cursor.getString(1))) {
                    assertEquals("true", cursor.getString(3));
                }
            } while (cursor.moveToNext());
        }
        // An unknown path yields a null cursor rather than an empty one.
        assertNull(resolver.query(Uri.parse("content://com.alravio.catchlog.catchlogprovider/other"), null, null, null, null));
    }

    @Test
    public void checkLogStateJobForwardsEnabledModulesUnlessJustScheduled() {
        app.getSharedPreferences("catch_log", Context.MODE_PRIVATE).edit()
                .putStringSet("enable_moudle", new HashSet<>(Arrays.asList("9434"))).commit();
        CheckLogStateJobService job = Robolectric.buildService(CheckLogStateJobService.class).create().get();

        // A start time of now makes the job treat itself as just scheduled: onStartJob returns
        // false and nothing is broadcast.
        AppConfig.Holder.INSTANCE.startTime = SystemClock.uptimeMillis();
        assertFalse(job.onStartJob(null));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // Zero puts the last schedule far in the past. The job then forwards the enabled module
        // 9434 to the bug-report package as one CHECK_LOG_STATE broadcast.
        AppConfig.Holder.INSTANCE.startTime = 0;
        job.onStartJob(null);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.alravio.catchlog.CHECK_LOG_STATE", sent.get(0).getAction());
        assertEquals("com.miui.bugreport", sent.get(0).getPackage());
        assertEquals("9434", sent.get(0).getStringExtra("extra_moudle"));
    }

    @Test
    public void screenshotBroadcastDumpsThroughTheDeviceShellOnlyWhenEnabled() throws Exception {
        // The shell commands are recorded in the file that DEVICE_SHELL_LOG names; its length
        // before the broadcasts marks where this test's output starts.
        File shellLog = new File(System.getenv("DEVICE_SHELL_LOG"));
        long before = shellLog.length();
        Intent screenshot = new Intent("com.alravio.catchlog.SCREENSHOT").setPackage(app.getPackageName());

        // With dumpState 0 no dump command may be recorded, so the file keeps its length.
        Settings.Global.putInt(app.getContentResolver(), "dumpState", 0);
        app.sendBroadcast(screenshot);
        // Idling the main looper delivers the broadcast; finishFileThread then waits behind the
        // work the receiver queued on the file thread.
        shadowOf(Looper.getMainLooper()).idle();
        finishFileThread();
        assertEquals(before, shellLog.length());

        Settings.Global.putInt(app.getContentResolver(), "dumpState", 1);
        app.sendBroadcast(screenshot);
        shadowOf(Looper.getMainLooper()).idle();
        finishFileThread();
        // Cutting at the earlier length keeps only the text recorded during the enabled broadcast.
        String recorded = new String(Files.readAllBytes(shellLog.toPath()), StandardCharsets.UTF_8).substring((int) before);
        assertTrue(recorded, recorded.contains("dumpsys activity"));
        assertTrue(recorded, recorded.contains("dumpsys window"));
        assertTrue(recorded, recorded.contains("dumpsys SurfaceFlinger"));
    }

    @Test
    public void catchLogServiceIgnoresAClassThatIsNoHandler() {
        CatchLogService service = Robolectric.buildService(CatchLogService.class).create().get();
        // Covers a class that exists but is no handler, a class that does not exist, and no class
        // extra at all; none may start an activity or send a broadcast.
        service.onHandleIntent(new Intent().putExtra("class", "java.lang.String"));
        service.onHandleIntent(new Intent().putExtra("class", "com.alravio.catchlog.NoSuchHandler"));
        service.onHandleIntent(new Intent());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void toastActivityShowsItsTextAndCloses() {
        Intent intent = new Intent(app, CitForToastActivity.class).putExtra("extra", "Wifi log started");
        // setup runs the activity through create, start and resume, so its toast and finish happen
        // before the asserts.
        ActivityController<CitForToastActivity> controller = Robolectric.buildActivity(CitForToastActivity.class, intent).setup();
        assertEquals("Wifi log started", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Posts a latch countdown to the file thread and waits up to 20 seconds for it, failing the
     * test on timeout; the tests use it as a barrier behind earlier file-thread work.
     */
    private static void finishFileThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ThreadManager.executeOnFileThread(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }
}
