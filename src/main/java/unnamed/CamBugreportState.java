package unnamed;

/**
 * The last bug-report step CameraCodeHandler (999999) passed on to the camera services:
 * 1 start, 2 stop, 3 cancel, 4 complete, 5 dump.
 */
public final class CamBugreportState {
    public static int lifeCycle;
}
