/*
 * Routes checkbox changes on the camera log dump screen to static handlers on CamLogDumpActivity,
 * so one listener class serves many checkboxes. Each instance stores the activity and an integer
 * kind when it is built. onCheckedChanged switches on that kind and forwards the button and its
 * new state to the matching handler, passing the activity explicitly.
 */
package unnamed;

import android.widget.CompoundButton;

import com.alravio.catchlog.camera.ui.CamLogDumpActivity;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {

    public final int kind;

    public final CamLogDumpActivity activity;

    public CheckedChangeDispatcher(CamLogDumpActivity activity, int kind) {
        this.kind = kind;
        // The switch has only a default branch, so the activity is stored for every kind.
        switch (kind) {
            default:
                this.activity = activity;

        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Kinds 0 to 10 each map to one handler. Any other value, such as 11 or a negative number,
        // falls to the default and reaches onRdiRawChecked, so an unexpected kind is not rejected.
        switch (this.kind) {
            case 0:
                CamLogDumpActivity.on3ADebugChecked(activity, compoundButton, isChecked);
                break;
            case 1:
                CamLogDumpActivity.onAwbLogChecked(activity, compoundButton, isChecked);
                break;
            case 2:
                CamLogDumpActivity.onAeLogChecked(activity, compoundButton, isChecked);
                break;
            case 3:
                CamLogDumpActivity.onIspLogChecked(activity, compoundButton, isChecked);
                break;
            case 4:
                CamLogDumpActivity.onAfdLogChecked(activity, compoundButton, isChecked);
                break;
            case 5:
                CamLogDumpActivity.onSensorLogChecked(activity, compoundButton, isChecked);
                break;
            case 6:
                CamLogDumpActivity.onAlgoControllerChecked(activity, compoundButton, isChecked);
                break;
            case 7:
                CamLogDumpActivity.onAlgoOfflineLogChecked(activity, compoundButton, isChecked);
                break;
            case 8:
                CamLogDumpActivity.onDrqLogChecked(activity, compoundButton, isChecked);
                break;
            case 9:
                CamLogDumpActivity.onAfLogChecked(activity, compoundButton, isChecked);
                break;
            case 10:
                CamLogDumpActivity.onFullSweepChecked(activity, compoundButton, isChecked);
                break;
            default:
                CamLogDumpActivity.onRdiRawChecked(activity, compoundButton, isChecked);
                break;
        }
    }
}
