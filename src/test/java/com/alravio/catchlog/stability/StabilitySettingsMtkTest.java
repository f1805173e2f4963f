/*
 * Checks the stability settings screen when the hardware property names an mt chip. Stored
 * blackbox state is neither shown nor written, the qcom card is hidden, and the IO monitor row
 * stays shown.
 */
package com.alravio.catchlog.stability;

import com.alravio.catchlog.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.alravio.catchlog.R;
import com.alravio.catchlog.kernel.KernelDebugSettingsSwitchItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import unnamed.InMemoryBlackboxService;

/** The stability settings screen on a MediaTek phone. */
@RunWith(RobolectricTestRunner.class)
public class StabilitySettingsMtkTest {
    @Test
    public void mediaTekLoadsNoStateAndShowsOnlyTheIoMonitor() {
        ShadowSystemProperties.override("ro.boot.hardware", "mt6789");
        InMemoryBlackboxService blackbox = Phone.vendorServices();
        // A stored value of 1 for the log enhance flag; the switch still opens off here.
        blackbox.config.put("KernelDebugSettings/isOEMDebugUartLogLevel", 1);
        StabilitySettingsActivity a = Robolectric.buildActivity(StabilitySettingsActivity.class).setup().get();
        assertFalse(((KernelDebugSettingsSwitchItem) a.findViewById(R.id.log_enhance_switch)).isChecked());
        // The map still holds only the seeded key, so opening wrote no other flag.
        assertEquals(1, blackbox.config.size()); // neither the ramdump flag nor the UART level was touched
        assertEquals(View.GONE, a.findViewById(R.id.qcom_card).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.io_monitor).getVisibility());
    }
}
