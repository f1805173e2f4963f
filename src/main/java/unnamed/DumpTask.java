package unnamed;

import android.content.Context;

/**
 * Bluetooth 5959 explicit start: clears the old debug logs on the async pool, then reports the
 * start to the bug-report app.
 */
public final class DumpTask implements Runnable {
    private final String clearCmd1;
    private final String clearCmd2;
    private final Context context;
    private final String action;
    private final String code;

    public DumpTask(String clearCmd1, String clearCmd2, String otherModule, Context context, String action, String code) {
        this.clearCmd1 = clearCmd1;
        this.clearCmd2 = clearCmd2;
        this.context = context;
        this.action = action;
        this.code = code;
    }

    @Override
    public void run() {
        LogCollector.runShellWithCallback("BluetoothCodeHandler", clearCmd1 + "\n" + clearCmd2, null);
        BugreportHelper.sendResultToBugReport(context, true, action, code);
    }
}
