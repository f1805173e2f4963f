/*
 * Lists three camera logging property keys (system AF, tuning and log mask) for the SysPropModule
 * base.
 */
package unnamed;

public class CameraLogProperties extends SysPropModule {
    
    public Pair<String, Integer> propertyValues;

    @Override
    public String[] getPropKeys() {
        return new String[]{"persist.sys.camlog.system.af", "persist.vendor.camlog.tuning", "persist.vendor.camlog.logmask"};
    }
}
