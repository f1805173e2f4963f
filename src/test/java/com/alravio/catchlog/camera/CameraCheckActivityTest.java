/*
 * Checks the screen that guards the camera log screen, using Robolectric with faked system
 * properties and a qcom hardware value set before each test. One test dials the code under two ROM
 * version strings and reads which activity was started. Another builds the check screen and reads
 * back the log mask property that opening it rewrote. The last types bad codes, waits for the
 * background check to end, and asserts that nothing was launched.
 */
package com.alravio.catchlog.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemProperties;
import android.widget.EditText;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.R;
import com.alravio.catchlog.camera.ui.CamLogDumpActivity;
import com.alravio.catchlog.camera.ui.CameraCheckActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/** 96564 and the access-code screen in front of the camera log screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraCheckActivityTest {
    /**
     * Camera log bit mask, stored as a decimal long; the second test writes it before opening the
     * screen and reads it back after.
     */
    private static final String MASK = "persist.vendor.camlog.logmask";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
    }

    @Test
    public void codeOpensTheCheckScreenOnAStableRomAndTheLogScreenOnADevelopmentOne() {
        // A user build with a version string that has no DEV suffix leads to the check screen; the
        // second dial changes only the version string, so the DEV suffix alone selects the log
        // screen.
        ShadowBuild.setType("user");
        ShadowSystemProperties.override("ro.mi.os.version.incremental", "OS2.0.1.0.VNCCNXM");
        Phone.dial("96564");
        assertEquals(CameraCheckActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ShadowSystemProperties.override("ro.mi.os.version.incremental", "OS2.0.250101.0.VNCCNXM.DEV");
        Phone.dial("96564");
        assertEquals(CamLogDumpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingTurnsLogEnableOffUnlessTheBuildIsDebuggable() {
        // Bit 62 and the value 8 are set going in; after setup bit 62 is cleared, bit 61 is set
        // and 8 is kept, so only the enable bit moves.
        ShadowSystemProperties.override(MASK, String.valueOf(1L << 62 | 8)); // Log Enable On, ISP log
        Robolectric.buildActivity(CameraCheckActivity.class).setup();
        assertEquals(String.valueOf(1L << 61 | 8), SystemProperties.get(MASK));

        // With ro.debuggable at 1, the same setup leaves bit 62 as it was.
        ShadowSystemProperties.override("ro.debuggable", "1");
        ShadowSystemProperties.override(MASK, String.valueOf(1L << 62));
        Robolectric.buildActivity(CameraCheckActivity.class).setup();
        assertEquals(String.valueOf(1L << 62), SystemProperties.get(MASK));
    }

    @Test
    public void aWrongOrEmptyCodeOpensNothing() throws InterruptedException {
        CameraCheckActivity screen = Robolectric.buildActivity(CameraCheckActivity.class).setup().get();
        for (String code : new String[] {"", "  ", "12345678", "abc"}) {
            ((EditText) screen.findViewById(R.id.edittext)).setText(code);
            screen.findViewById(R.id.start_camera).performClick();
            // The check runs while mIsChecking is true; this waits up to 500 polls of 10 ms, about
            // 5 s, before asserting that no activity was started for the code.
            for (int i = 0; i < 500 && screen.mIsChecking; i++) Thread.sleep(10);
            Phone.settle(5);
            assertNull(code, shadowOf(app).getNextStartedActivity());
        }
    }
}
