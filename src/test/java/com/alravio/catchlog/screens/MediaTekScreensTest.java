/*
 * Runs two screens under a hardware value other than the one the other tests use, and checks that
 * both take their other path. The kernel debug screen shows only its empty view and stores nothing
 * in the blackbox config. Starting the Bluetooth dialog sends four broadcasts to a logger
 * receiver, each with a command name and target, and enables snoop logging without setting the
 * snoop log mode.
 */
package com.alravio.catchlog.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.R;
import com.alravio.catchlog.activity.CitBluetoothLoggingConfirmActivity;
import com.alravio.catchlog.kernel.BlackBoxUtils;
import com.alravio.catchlog.kernel.KernelDebugSettingsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import unnamed.InMemoryBlackboxService;

/** Kernel debug and Bluetooth logging on a MediaTek phone. */
@RunWith(RobolectricTestRunner.class)
public class MediaTekScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set before each screen is built, since both screens choose their path from this value.
        ShadowSystemProperties.override("ro.boot.hardware", "mt6789");
    }

    @Test
    public void kernelDebugShowsOnlyTheEmptyView() {
        // Clears the cached service so the screen looks it up again and finds the one returned
        // below.
        BlackBoxUtils.service = null;
        InMemoryBlackboxService blackbox = Phone.vendorServices();
        KernelDebugSettingsActivity a = Robolectric.buildActivity(KernelDebugSettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
        // Nothing is written: the config map stays empty.
        assertEquals(0, blackbox.config.size());
    }

    @Test
    public void bluetoothStartSendsTheLoggerCommands() {
        CitBluetoothLoggingConfirmActivity dialog = Robolectric.buildActivity(CitBluetoothLoggingConfirmActivity.class).setup().get();
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> commands = new ArrayList<>();
        // Each broadcast becomes one string of component, action, command name and target, so the
        // whole sequence is compared in one list, in the order sent.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            commands.add(i.getComponent().flattenToShortString() + " " + i.getAction() + " "
                    + i.getStringExtra("cmd_name") + " " + i.getIntExtra("cmd_target", 0));
        String to = "com.debug.loggerui/.framework.LogReceiver com.debug.loggerui.ADB_CMD ";
        // List equality also checks order: stack log, firmware log level, tag log, then start with
        // target 97.
        assertEquals(List.of(to + "set_stack_log_enabled_1 64", to + "set_btfwlog_level_3 64", to + "switch_taglog 1",
                to + "start 97"), commands);
        // The snoop log mode stays unset here, while the other hardware path writes "full".
        assertEquals("", SystemProperties.get("persist.bluetooth.btsnooplogmode"));
        assertEquals("true", SystemProperties.get("persist.bluetooth.btsnoopenable"));
    }
}
