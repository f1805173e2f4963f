/*
 * Runs the floating trace ball service through start, clicks and destroy, using Robolectric's
 * service controller and the shadow window manager. Start copies the trace group extra into a
 * property, broadcasts a camera service kill, adds one overlay view and removes an old perfetto
 * config file. Clicks on that view alternate between starting a detached perfetto session and
 * stopping it and copying the trace; each click first asks perfetto whether the session is
 * detached. Destroy removes the view, empties the property and sends a second broadcast. Shell
 * commands are read as text between Phone.shellMark and Phone.shellSince.
 */
package com.alravio.catchlog.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.view.View;
import android.view.WindowManager;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.floatball.FloatService;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating trace ball: start, clicks that toggle the perfetto session, destroy. */
@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {
    /**
     * Property that receives the start intent's traceGroupsEnable extra and that destroy empties.
     */
    private static final String GROUPS = "persist.vendor.camera.traceGroupsEnable";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
    }

    /**
     * Views the service added through the window manager; the ball is the only one expected, so a
     * size of 1 means it is shown and an empty list means it is gone.
     */
    private List<View> overlay() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void ballShowsOnStartTogglesTheTraceAndGoesOnDestroy() {
        // The mark is taken before create, so the matched shell text comes only from create and
        // the first start command.
        long mark = Phone.shellMark();
        Intent start = new Intent(app, FloatService.class).putExtra("traceGroupsEnable", "0x40").putExtra("mTraceSource", "atrace");
        ServiceController<FloatService> controller = Robolectric.buildService(FloatService.class, start).create().startCommand(0, 1);
        assertEquals("0x40", SystemProperties.get(GROUPS));
        assertEquals("com.android.camera.action.KILL_CAMERA_SERVICE", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(1, overlay().size());
        View ball = overlay().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        // The ball is an application overlay, so it draws over other apps, and its width is fixed
        // at 150.
        assertEquals(150, params.width);
        assertTrue(Phone.shellSince(mark).startsWith("rm /sdcard/perfetto_data/.camera_perfetto.cfg "));

        mark = Phone.shellMark();
        ball.performClick();
        String shell = Phone.shellSince(mark);
        // First click: the session is not detached yet, so a detached perfetto session is started
        // with the hidden config and the trace output path.
        assertTrue(shell, shell.startsWith("perfetto --is_detached=traceur\n"));
        assertTrue(shell, shell.endsWith("perfetto --detach=traceur --txt -c sdcard/perfetto_data/.camera_perfetto.cfg"
                + " -o data/local/traces/trace_file.perfetto-trace\n"));

        mark = Phone.shellMark();
        ball.performClick();
        shell = Phone.shellSince(mark);
        // Second click stops the attached session and copies the trace to a name ending in four
        // digits, a dash, then six digits.
        assertTrue(shell, shell.matches("(?s)perfetto --is_detached=traceur\nperfetto --stop --attach=traceur\n"
                + "cp data/local/traces/trace_file.perfetto-trace sdcard/perfetto_data/trace_file-\\d{4}-\\d{6}.perfetto-trace\n"));
        // The toasts are the start hint, then one for each click, in that order.
        assertEquals(Arrays.asList("Click float ball to start trace,trace data path:sdcard/perfetto_data/*.perfetto-trace",
                "start trace!", "stop trace!"), Phone.toasts());

        mark = Phone.shellMark();
        controller.destroy();
        assertTrue(overlay().isEmpty());
        assertEquals("", SystemProperties.get(GROUPS));
        // Two broadcasts in all: the kill sent on start and one more sent on destroy.
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
        assertTrue(Phone.shellSince(mark).startsWith("perfetto --is_detached=traceur\n"));
    }

    @Test
    public void aSecondStartKeepsOneBallThatGoesOnDestroy() {
        Intent start = new Intent(app, FloatService.class).putExtra("traceGroupsEnable", "0x40").putExtra("mTraceSource", "atrace");
        ServiceController<FloatService> controller = Robolectric.buildService(FloatService.class, start).create().startCommand(0, 1);
        // A second start command on the same service must not add a second view.
        controller.startCommand(0, 2);
        assertEquals(1, overlay().size());
        controller.destroy();
        assertTrue(overlay().isEmpty());
    }

    @Test
    public void restartWithoutIntentStopsItself() {
        // Android passes a null intent when it restarts a service after its process died; here the
        // service stops itself and shows no ball.
        FloatService service = Robolectric.buildService(FloatService.class, null).create().get();
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(overlay().isEmpty());
    }
}
