/*
 * Lists four camera preview debug property keys, and setPreviewDebug writes 1 or 0 to all four
 * together through the base class's writeSysProp.
 */
package unnamed;

public class CameraPreviewLogProperties extends SysPropModule {
    public Pair<String, Integer> satProperties;

    @Override
    public String[] getPropKeys() {
        return new String[]{"camera.preview.enable.log", "camera.preview.debug.debugInfo_view",  "camera.preview.debug.sat_info", "persist.vendor.enable.sat.screeninfo"};
    }

    public Pair<String, Integer> previewLogProperties;

    /**
     * Both branches write the same four keys in the getPropKeys order. A key added to getPropKeys
     * must also be written in both branches to keep them in step.
     */
    public final void setPreviewDebug(boolean value) {
        int state;

        if (value) {
            state = 1;
            writeSysProp("camera.preview.enable.log", state);
            writeSysProp("camera.preview.debug.debugInfo_view", state);
            writeSysProp("camera.preview.debug.sat_info", state);
            writeSysProp("persist.vendor.enable.sat.screeninfo", state);
        } else {
            state = 0;
            writeSysProp("camera.preview.enable.log", state);
            writeSysProp("camera.preview.debug.debugInfo_view", state);
            writeSysProp("camera.preview.debug.sat_info", state);
            writeSysProp("persist.vendor.enable.sat.screeninfo", state);
        }
    }
}
