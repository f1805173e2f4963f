/*
 * Holds a StabilityOfflineSettingsActivity and an int type as immutable fields for a log-size
 * change listener, so one listener class can serve several settings.
 */
package unnamed;

import com.alravio.catchlog.stability.LogSizeDialogFragment;
import com.alravio.catchlog.stability.StabilityOfflineSettingsActivity;

public final class SettingsCallback implements LogSizeDialogFragment.OnLogSizeChangeListener {
    public final int type;
    public final StabilityOfflineSettingsActivity activity;

    public SettingsCallback(StabilityOfflineSettingsActivity activity,int type) {
        this.activity = activity;
        this.type = type;
    }
}
