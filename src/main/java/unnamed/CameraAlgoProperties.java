/*
 * Supplies one camera algorithm-controller disable property key to the SysPropModule base.
 */
package unnamed;

public class CameraAlgoProperties extends SysPropModule {

    @Override
    public String[] getPropKeys() {
        return new String[]{"persist.vendor.camera.cloud.algocontroller.disable"};
    }
}
