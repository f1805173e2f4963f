package unnamed;

import java.io.File;

/**
 * Sensor 334334 Qualcomm stop: makes and empties the sensor_logs folder, then packs each dump
 * folder that exists and is not empty.
 */
public final class SensorDumpTask implements Runnable {
    private final String[] makeDirCmd;
    private final String[] removeCmd;
    private final File firstDir;
    private final String[] firstTarCmd;
    private final File secondDir;
    private final String[] secondTarCmd;

    public SensorDumpTask(String[] makeDirCmd, String[] removeCmd, File firstDir, String[] firstTarCmd, File secondDir, String[] secondTarCmd) {
        this.makeDirCmd = makeDirCmd;
        this.removeCmd = removeCmd;
        this.firstDir = firstDir;
        this.firstTarCmd = firstTarCmd;
        this.secondDir = secondDir;
        this.secondTarCmd = secondTarCmd;
    }

    @Override
    public void run() {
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
