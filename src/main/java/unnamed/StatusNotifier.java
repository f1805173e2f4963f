package unnamed;

import android.widget.Toast;

import com.alravio.catchlog.CitApplication;
import com.alravio.catchlog.manager.ThreadManager;

/**
 * Shows a status text as a toast from any thread: the toast is posted to the UI thread.
 */
public final class StatusNotifier {
    public static void notifyStatus(String text) {
        ThreadManager.executeOnUiThread(() -> Toast.makeText(CitApplication.getApp(), text, Toast.LENGTH_SHORT).show());
    }
}
