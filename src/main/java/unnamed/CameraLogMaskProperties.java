/*
 * Supplies the single camera log-mask property key to the SysPropModule base.
 */
package unnamed;

public class CameraLogMaskProperties extends SysPropModule {
    @Override
    public String[] getPropKeys() {
        return new String[]{"persist.vendor.camlog.logmask"};
    }
}
