package unnamed;

import android.view.View;

import com.alravio.catchlog.modem.RadioDialog;
import com.alravio.catchlog.stability.StabilitySettingsActivity;

/**
 * One listener type serves two screens. Each constructor fixes kind to match its target, so the
 * cast in onClick always matches the stored object.
 */
public final class DispatchClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public DispatchClickListener(StabilitySettingsActivity target) {
        this.kind = 2;
        this.target = target;
    }

    public DispatchClickListener(RadioDialog target) {
        this.kind = 1;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 1:
                ((RadioDialog) this.target).onClick(view);
                break;
            // Reached for kind 2, the StabilitySettingsActivity constructor.
            default:
                StabilitySettingsActivity.openStabilityDebugging((StabilitySettingsActivity) this.target, view);
                break;
        }
    }
}
