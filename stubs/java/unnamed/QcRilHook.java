package unnamed;

import android.content.Context;

/**
 * Stand-in for the vendor Qualcomm RIL hook (QcRilHook), which only exists on Qualcomm phones.
 * It reports ready at once to the callback it is built with and answers every feature query
 * with an empty result.
 */
public class QcRilHook {
    public QcRilHook(Context context, QcRilHookCallback callback) {
        callback.onQcRilHookReady();
    }

    public byte[] qcRilFeatureQueryCmn(int featureType, int ctlCode, int phoneId) {
        return new byte[0];
    }
}
