package unnamed;

import com.alravio.catchlog.handle.BaseCodeHandler;

/**
 * Bluetooth 5959 toggle start: clears the old debug logs on the async pool.
 */
public final class ClearLogsTask implements Runnable {
    private final String clearCmd1;
    private final String clearCmd2;

    public ClearLogsTask(BaseCodeHandler handler, String clearCmd1, String clearCmd2) {
        this.clearCmd1 = clearCmd1;
        this.clearCmd2 = clearCmd2;
    }

    @Override
    public void run() {
        LogCollector.runShellWithCallback("BluetoothCodeHandler", clearCmd1 + "\n" + clearCmd2, null);
    }
}
