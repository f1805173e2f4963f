/*
 * Tests for audio 996996, Bluetooth 5959 and display 990990 with ro.boot.hardware set to o1. Audio
 * toggles the audio_dump_switch AudioManager parameter together with debug.offline_log.enable.
 * Bluetooth stop writes snoop and audio-dump properties and a firmware-log shell command. Display
 * start and stop flip the offline-log property. Each step is checked along with its toast text.
 */
package com.alravio.catchlog.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemProperties;

import com.alravio.catchlog.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** The audio, Bluetooth and display codes on an O-platform phone. */
@RunWith(RobolectricTestRunner.class)
public class OPlatformCodesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.boot.hardware", "o1");
    }

    @Test
    public void audioLogTogglesTheAudioDump() {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        Phone.dial("996996");
        // Each bare dial flips the state: the parameter and the property move together to on/true,
        // then back to off/false.
        assertEquals("on", shadowOf(am).getParameter("audio_dump_switch"));
        assertEquals("true", SystemProperties.get("debug.offline_log.enable"));
        assertEquals("Audio dump on", Phone.toastScreen());
        Phone.dial("996996");
        assertEquals("off", shadowOf(am).getParameter("audio_dump_switch"));
        assertEquals("false", SystemProperties.get("debug.offline_log.enable"));
        assertEquals("Audio dump off", Phone.toastScreen());
    }

    @Test
    public void bluetoothStopTurnsTheFirmwareLogOff() {
        // Snoop is seeded as enabled so the stop has logging to turn off.
        ShadowSystemProperties.override("persist.bluetooth.btsnoopenable", "true");
        long mark = Phone.shellMark();
        Phone.dial("5959", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertEquals("disabled", SystemProperties.get("persist.bluetooth.btsnooplogmode"));
        assertEquals("0", SystemProperties.get("persist.bluetooth.audiodumpenabled"));
        // The stop writes a fixed byte sequence to the Bluetooth firmware log device, matched here
        // exactly as issued.
        assertTrue(Phone.shellSince(mark).contains("echo 01 37 FC 02 01 00 > /dev/fw_log_bt"));
        assertEquals("Bluetooth log stopped and saved", Phone.toastScreen());
    }

    @Test
    public void displayLogUsesTheOfflineLogProperty() {
        Phone.dial("990990", "extra_action", "start", "extra_caller", "miuibugreport");
        assertEquals("true", SystemProperties.get("debug.offline_log.enable"));
        // Start and stop each toast their own text, and the offline-log property goes true then
        // false.
        assertEquals("save display log start", Phone.toastScreen());
        Phone.dial("990990", "extra_action", "stop", "extra_caller", "miuibugreport");
        assertEquals("false", SystemProperties.get("debug.offline_log.enable"));
        assertEquals("Finished save display log", Phone.toastScreen());
    }
}
