package unnamed;

import android.widget.CompoundButton;

import com.alravio.catchlog.camera.ui.CamLogDumpActivity;

/**
 * Forwards each camera-log switch change to the matching CamLogDumpActivity handler, chosen by
 * kind.
 */
public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {

    public final int kind;

    public final CamLogDumpActivity activity;

    public CheckedChangeDispatcher(CamLogDumpActivity activity, int kind) {
        this.kind = kind;
        // Every kind takes the default branch, so activity is always assigned.
        switch (kind) {
            default:
                this.activity = activity;

        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Kinds 0 to 10 each map to a fixed handler. Any other value, 11 included, falls through
        // to onRdiRawChecked, so adding a switch needs a new case placed before default.
        switch (this.kind) {
            case 0:
                CamLogDumpActivity.on3ADebugChecked(activity, compoundButton, z);
                break;
            case 1:
                CamLogDumpActivity.onAwbLogChecked(activity, compoundButton, z);
                break;
            case 2:
                CamLogDumpActivity.onAeLogChecked(activity, compoundButton, z);
                break;
            case 3:
                CamLogDumpActivity.onIspLogChecked(activity, compoundButton, z);
                break;
            case 4:
                CamLogDumpActivity.onAfdLogChecked(activity, compoundButton, z);
                break;
            case 5:
                CamLogDumpActivity.onSensorLogChecked(activity, compoundButton, z);
                break;
            case 6:
                CamLogDumpActivity.onAlgoControllerChecked(activity, compoundButton, z);
                break;
            case 7:
                CamLogDumpActivity.onAlgoOfflineLogChecked(activity, compoundButton, z);
                break;
            case 8:
                CamLogDumpActivity.onDrqLogChecked(activity, compoundButton, z);
                break;
            case 9:
                CamLogDumpActivity.onAfLogChecked(activity, compoundButton, z);
                break;
            case 10:
                CamLogDumpActivity.onFullSweepChecked(activity, compoundButton, z);
                break;
            default:
                CamLogDumpActivity.onRdiRawChecked(activity, compoundButton, z);
                break;
        }
    }
}
