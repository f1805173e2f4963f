/*
 * A single shared instance records the wall-clock time of the first start() call; later calls only
 * log and leave startTimeMillis as it was.
 */
package unnamed;

import android.util.Log;

public class ElapsedTimer {
    public static final int STATE_STOPPED = 0;
    public boolean started = false;
    public long startTimeMillis;

    /**
     * The nested holder has the JVM create the single instance the first time INSTANCE is read.
     */
    public static class Holder {
        public static final ElapsedTimer INSTANCE = new ElapsedTimer();
    }

    private ElapsedTimer() {
    }

    public void start() {
        if (this.started) {
            Log.d("J3", "** has start the timer **");
            return;
        }
        this.started = true;
        this.startTimeMillis = System.currentTimeMillis();
    }
}
