/*
 * Extends DataSetObservable so observers can register for change notifications, and TAG holds the
 * simple class name.
 */
package unnamed;

import android.database.DataSetObservable;

import java.util.HashMap;

public class CameraLogHelper extends DataSetObservable {
    public static final String TAG = CameraLogHelper.class.getSimpleName();

    static {
        new HashMap<>();
    }

    public interface OnChooseActivityListener {}

    public void setOnChooseActivityListener(OnChooseActivityListener listener) {
        throw null;
    }
}
