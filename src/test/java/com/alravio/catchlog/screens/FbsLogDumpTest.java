/*
 * Checks how the FBS log screen's mode checkboxes, text fields and confirm button map onto the
 * fbotool properties. setUp creates the ranges file under external storage before the activity
 * resumes, asserts the screen removed it, and keeps the confirm view for the tests. A confirm
 * writes the mode and path, then sets ctrl and disables the button until a one-second delay
 * passes. With the apk box cleared and no path, the tool stays off and a toast asks for input.
 */
package com.alravio.catchlog.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.R;
import com.alravio.catchlog.fbs.FbsLogDumpActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FBS log screen (code 326263): the fbotool mode and its apk or path, through properties. */
@RunWith(RobolectricTestRunner.class)
public class FbsLogDumpTest {
    private FbsLogDumpActivity activity;
    private View confirm;

    @Before
    public void setUp() throws Exception {
        // The file is made before the activity is built so the assert after setup can show that
        // opening the screen deletes it.
        File ranges = new File(Environment.getExternalStorageDirectory(), "MIUI/debug_log/files_rangs.txt");
        ranges.getParentFile().mkdirs();
        ranges.createNewFile();
        activity = Robolectric.buildActivity(FbsLogDumpActivity.class).setup().get();
        assertFalse("onResume removes the old ranges file", ranges.exists());
        confirm = activity.findViewById(R.id.fbs_mode_confirm_tv);
    }

    @Test
    public void confirmWritesTheApkThenTurnsTheToolOnAndPausesTheButton() {
        ((EditText) activity.findViewById(R.id.fbs_modeapk_et)).setText("com.example.app");
        // With an apk typed, confirm writes mode 0, the apk as the path and ctrl true, then
        // disables the button.
        confirm.performClick();
        assertEquals("0", SystemProperties.get("persist.sys.fbotool.mode"));
        assertEquals("com.example.app", SystemProperties.get("persist.sys.fbotool.path"));
        assertEquals("true", SystemProperties.get("persist.sys.fbotool.ctrl"));
        assertFalse(confirm.isEnabled());
        // Advances the main looper's clock by one second, which runs the delayed step that enables
        // the button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(confirm.isEnabled());
    }

    @Test
    public void pathModeExcludesApkMode() {
        ((CheckBox) activity.findViewById(R.id.fbs_modepath_cb)).setChecked(true);
        assertFalse(((CheckBox) activity.findViewById(R.id.fbs_modeapk_cb)).isChecked());
        ((EditText) activity.findViewById(R.id.fbs_modepath_et)).setText("/data/app");
        confirm.performClick();
        assertEquals("1", SystemProperties.get("persist.sys.fbotool.mode"));
        assertEquals("/data/app", SystemProperties.get("persist.sys.fbotool.path"));
    }

    @Test
    public void emptyPathLeavesTheToolOffWithAWord() {
        ((CheckBox) activity.findViewById(R.id.fbs_modeapk_cb)).setChecked(false);
        confirm.performClick();
        assertEquals("false", SystemProperties.get("persist.sys.fbotool.ctrl"));
        assertEquals("", SystemProperties.get("persist.sys.fbotool.path"));
        assertEquals(List.of("path为空，请输入内容"), Phone.toasts());
    }
}
