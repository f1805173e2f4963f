/*
 * Click listener that routes to one of four settings actions by actionId: 0 kernel size, 1 logcat
 * size, 2 export, and any other value history. Each branch passes the stored activity and the
 * clicked view to a static handler on StabilityOfflineSettingsActivity.
 */
package unnamed;

import android.view.View;

import com.alravio.catchlog.stability.StabilityOfflineSettingsActivity;

public final class SettingsClickListener implements View.OnClickListener {
    public final int actionId;
    public final StabilityOfflineSettingsActivity activity;

    public SettingsClickListener(StabilityOfflineSettingsActivity stabilityOfflineSettingsActivity, int actionId) {
        this.actionId = actionId;
        this.activity = stabilityOfflineSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                StabilityOfflineSettingsActivity.onKernelSizeClick(this.activity, view);
                return;
            case 1:
                StabilityOfflineSettingsActivity.onLogcatSizeClick(this.activity, view);
                return;
            case 2:
                StabilityOfflineSettingsActivity.onExportClick(this.activity, view);
                return;
            default:
                StabilityOfflineSettingsActivity.onHistoryClick(this.activity, view);
                return;
        }
    }
}
