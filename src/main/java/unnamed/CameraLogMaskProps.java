/*
 * Declares the camera log-mask system property as this module's only key.
 */
package unnamed;

public class CameraLogMaskProps extends SysPropModule {
  @Override
  public String[] getPropKeys() {
    return new String[] {
      "persist.vendor.camlog.logmask"
    };
  }
}
