/*
 * Robolectric tests of secret-code dispatch. Each test dials a code through Phone.dial, sometimes
 * with action and caller extras. It then checks the effect through the "catch_log"
 * SharedPreferences, started activities, pending jobs, system properties, global settings or the
 * provider's get_config rows. setUp pins the first API level property and fetches the application
 * and preferences that every test reads.
 */
package com.alravio.catchlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.os.SystemProperties;
import android.provider.Settings;

import com.alravio.catchlog.job.CheckLogStateJobService;
import com.alravio.catchlog.provider.CatchLogProvider;
import com.alravio.catchlog.stability.StabilityMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Collections;

/** Magic codes through CatchLogReceiver, as the phone and the callers send them. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Set in @Before so every test starts from the same first API level value.
        ShadowSystemProperties.override("ro.product.first_api_level", "35");
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("catch_log", Context.MODE_PRIVATE);
    }

    @Test
    public void unknownCodeIsIgnoredAndAKnownCodeReachesItsHandlerOnce() {
        // 12345 reaches no handler, so no activity starts and nothing is broadcast beyond the
        // dial.
        Phone.dial("12345");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size()); // the dial itself

        Phone.dial("11811");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StabilityMainActivity.class.getName(), started.getComponent().getClassName());
        // A second empty poll shows that the handler started exactly one activity for the code.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void alwaysOnExtraEditsTheListThatTheProviderReports() {
        // Registers the provider under its authority so that the get_config query in alwaysOn
        // reaches it.
        Robolectric.setupContentProvider(CatchLogProvider.class, "com.alravio.catchlog.catchlogprovider");
        // A start with extra_allways_on 1 appends the code to always_on_list. The stop below, with
        // 0, removes it and leaves the empty string rather than a missing key.
        Phone.dial("9434", "extra_action", "start", "extra_allways_on", 1);
        assertEquals("9434", prefs.getString("always_on_list", ""));
        assertEquals("true", alwaysOn("9434"));

        Phone.dial("9434", "extra_action", "stop", "extra_allways_on", 0);
        assertEquals("", prefs.getString("always_on_list", ""));
        assertEquals("false", alwaysOn("9434"));

        Phone.dial("11811", "extra_action", "start", "extra_allways_on", 1); // not a catch item
        // The list stays empty, so the always-on extra is honoured only for codes the provider
        // lists.
        assertEquals("", prefs.getString("always_on_list", ""));
    }

    @Test
    public void bugReportStartSchedulesTheDailyCheckAndTheLastStopCancelsIt() {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // The miuibugreport caller makes a start record 11811 in the enable_moudle set and
        // schedule the check job.
        Phone.dial("11811", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals(Collections.singleton("11811"), prefs.getStringSet("enable_moudle", null));
        assertEquals(CheckLogStateJobService.JOB_ID, scheduler.getAllPendingJobs().get(0).getId());

        // The run that scheduling itself causes is skipped: it reads the start time the receiver wrote
        int sent = shadowOf(app).getBroadcastIntents().size();
        Robolectric.buildService(CheckLogStateJobService.class).create().get().onStartJob(null);
        // An unchanged broadcast count means that this run of the job sent nothing.
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());

        Phone.dial("11811", "extra_action", "stop", "extra_caller", "miuibugreport");
        // After the last stop the set is still present but holds no codes.
        assertTrue(prefs.getStringSet("enable_moudle", null).isEmpty());
        // With no module left enabled, the pending check job is gone as well.
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void code7070DisablesAllLogsOnlyForTheInternalTestApp() {
        // Without a package registered for SYSTEM_UID the dial changes neither the preference nor
        // the property.
        Phone.dial("7070", "extra_action", "start", "extra_caller", "internaltest");
        assertFalse(prefs.getBoolean("disable_all_log", false));
        assertEquals("", SystemProperties.get("persist.sys.performance.version"));

        // Registering this package under SYSTEM_UID is the only change before the second dial, and
        // that dial then takes effect.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.SYSTEM_UID, "com.jtom.userprobation");
        Phone.dial("7070", "extra_action", "start", "extra_caller", "internaltest");
        assertTrue(prefs.getBoolean("disable_all_log", false));
        assertEquals("1", SystemProperties.get("persist.sys.performance.version"));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "performance_version_state", -1));
        assertEquals("true", SystemProperties.get("persist.vendor.performance.disable.wlan_logs"));

        // The stop reverses all four values: preference false, property "0", setting 0 and wlan
        // property "false".
        Phone.dial("7070", "extra_action", "stop", "extra_caller", "internaltest");
        assertFalse(prefs.getBoolean("disable_all_log", true));
        assertEquals("0", SystemProperties.get("persist.sys.performance.version"));
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "performance_version_state", -1));
        assertEquals("false", SystemProperties.get("persist.vendor.performance.disable.wlan_logs"));
    }

    @Test
    public void catchLogServiceRunsTheNamedHandler() {
        CatchLogService service = Robolectric.buildService(CatchLogService.class).create().get();
        // The "class" extra names the handler that the service runs, and the data URI carries the
        // code.
        service.onHandleIntent(new Intent().putExtra("class", "unnamed.DebugCodeHandler")
                .setData(Uri.parse("android_secret_code://11811")));
        assertEquals(StabilityMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Scans the get_config rows for one whose column 1 equals the code and returns its column 3 as
     * text. It returns null when no row matches.
     */
    private String alwaysOn(String code) {
        try (Cursor c = app.getContentResolver().query(
                Uri.parse("content://com.alravio.catchlog.catchlogprovider/get_config"), null, null, null, null)) {
            while (c.moveToNext()) {
                if (code.equals(c.getString(1))) return c.getString(3);
            }
        }
        return null;
    }
}
