/*
 * Tracks the camera log mask system property for change detection.
 */
package unnamed;

public class CameraLogMaskModule extends SysPropModule {
    @Override
    public String[] getPropKeys() {
        return new String[]{"persist.vendor.camlog.logmask"};
    }
}
