package unnamed;

import android.content.Context;

/**
 * Stand-in for the vendor Qualcomm RIL hook (QcRilHook), which only exists on Qualcomm phones.
 * It reports ready at once to the callback it is built with.
 */
public class QcRilHook {
    public QcRilHook(Context context, QcRilHookCallback callback) {
        callback.onQcRilHookReady();
    }
}
