package unnamed;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialog fragments (LogSizeDialogFragment, OfflineSettingFragment).
 */
public class BaseDialogFragment extends DialogFragment {
}
