/*
 * Manages the camera log system properties: it declares the eight keys it handles and, on its
 * first start, writes default values for the offline log count and log size when those properties
 * are unset.
 */
package unnamed;

import com.alravio.catchlog.exception.ReadNullSysPropException;

public class CameraLogConfig extends SysPropModule {
    public Pair<String, Integer> cache;

    @Override
    public String[] getPropKeys() {
        return new String[]{"persist.vendor.camlog.logswitch", "persist.vendor.camlog.algoofflinelog", "persist.vendor.camlog.logDRQEnable", "persist.vendor.camlog.offlinelogNum", "persist.vendor.camlog.logSize", "persist.vendor.camlog.overrideloglevels", "persist.vendor.camlog.camxinfologlevels", "persist.vendor.camlog.camxverboseloglevels"};
    }

    @Override
    public void start() {
        // Runs only while valuesLoaded is false, and super.start() runs before the defaults are
        // checked.
        if (!valuesLoaded) {
            super.start();
            try {
                // The value read is discarded; the read only tests for absence, and the catch
                // writes 20 when it throws ReadNullSysPropException.
                SysPropAccess.read("persist.vendor.camlog.offlinelogNum", String.class);
            } catch (ReadNullSysPropException e) {
                writeSysProp("persist.vendor.camlog.offlinelogNum", 20);
            }
            try {
                // Same absence test as above; a missing log size gets 512.
                SysPropAccess.read("persist.vendor.camlog.logSize", String.class);
            } catch (ReadNullSysPropException e2) {
                writeSysProp("persist.vendor.camlog.logSize", 512);
            }
        }
    }
}
