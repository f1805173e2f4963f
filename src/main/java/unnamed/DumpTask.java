package unnamed;

import android.content.Context;
import android.os.SystemService;

import java.io.File;

/**
 * Two jobs, by kind. Kind 0, Bluetooth 5959 explicit start: clears the old debug logs on the async
 * pool, starts the diag log for the audio module 996996, then reports the start to the bug-report
 * app. Kind 1, sensor 334334 Qualcomm stop: makes and empties the sensor_logs folder, then packs
 * each dump folder that exists and is not empty.
 */
public final class DumpTask implements Runnable {
    private final int kind;
    private String clearCmd1;
    private String clearCmd2;
    private String otherModule;
    private Context context;
    private String action;
    private String code;
    private String[] makeDirCmd;
    private String[] removeCmd;
    private File firstDir;
    private String[] firstTarCmd;
    private File secondDir;
    private String[] secondTarCmd;

    public DumpTask(String clearCmd1, String clearCmd2, String otherModule, Context context, String action, String code) {
        this.kind = 0;
        this.clearCmd1 = clearCmd1;
        this.clearCmd2 = clearCmd2;
        this.otherModule = otherModule;
        this.context = context;
        this.action = action;
        this.code = code;
    }

    public DumpTask(String[] makeDirCmd, String[] removeCmd, File firstDir, String[] firstTarCmd, File secondDir, String[] secondTarCmd) {
        this.kind = 1;
        this.makeDirCmd = makeDirCmd;
        this.removeCmd = removeCmd;
        this.firstDir = firstDir;
        this.firstTarCmd = firstTarCmd;
        this.secondDir = secondDir;
        this.secondTarCmd = secondTarCmd;
    }

    @Override
    public void run() {
        if (kind == 0) {
            LogCollector.runShellWithCallback("BluetoothCodeHandler", clearCmd1 + "\n" + clearCmd2, null);
            if ("996996".equals(otherModule)) {
                SystemService.start("diag_mdlog_start");
            }
            BugreportHelper.sendResultToBugReport(context, true, action, code);
            return;
        }
        try {
            LogCollector.execShell("SensorCodeHandler", makeDirCmd, true);
            LogCollector.execShell("SensorCodeHandler", removeCmd, true);
            if (firstDir.isDirectory() && firstDir.list().length > 0) {
                LogCollector.execShell("SensorCodeHandler", firstTarCmd, true);
            }
            if (secondDir.isDirectory() && secondDir.list().length > 0) {
                LogCollector.execShell("SensorCodeHandler", secondTarCmd, true);
            }
        } catch (Exception e) {
            Logger.error("SensorCodeHandler", "compressSensorDumps fail", e);
        }
    }
}
