/*
 * Shows a toast whose text is looked up in the application object's resources, while the given
 * context only hosts the toast.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.alravio.catchlog.CitApplication;

public final class ToastUtils {
    public static void showToast(int resId, Context context, int duration) {
        Toast.makeText(context, CitApplication.getApp().getString(resId), duration).show();
    }
}
