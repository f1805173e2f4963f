/*
 * Bundles a set of numbered log-collection jobs into one Runnable so they can be posted to a
 * handler or thread; run switches on the fixed taskId to pick the job. The jobs copy camera
 * encryption-info files, clear camera raw dumps, or trigger Bluetooth log collection or a
 * firmware-log write. Ids 11 to 14 and the default branch instead wait for logger properties to
 * reach "0" before copying the latest log directories through BugreportHelper. Each predefined
 * constant is a shared instance whose only state is its final id, so posting the same constant
 * twice runs the same job twice.
 */
package unnamed;

import android.util.Log;

import com.alravio.catchlog.handle.WifiCodeHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public final class CameraCodeTask implements Runnable {

    /**
     * The constant names are only labels; the behaviour comes entirely from the id that run
     * switches on.
     */
    public static final CameraCodeTask COPY_CAMERA_LOGS = new CameraCodeTask(0);
    public static final CameraCodeTask DELETE_ENCRYPT_INFO = new CameraCodeTask(1);
    public static final CameraCodeTask CLEAR_CAMERA_RAW = new CameraCodeTask(2);
    public static final CameraCodeTask STOP_LOGS_A = new CameraCodeTask(3);
    public static final CameraCodeTask BT_FW_LOG_ECHO = new CameraCodeTask(4);
    public static final CameraCodeTask COPY_BT_LOGS = new CameraCodeTask(5);
    public static final CameraCodeTask BT_FW_LOG_ECHO_2 = new CameraCodeTask(6);
    public static final CameraCodeTask BT_FW_LOG_ECHO_3 = new CameraCodeTask(7);
    public static final CameraCodeTask STOP_LOGS_B = new CameraCodeTask(8);
    public static final CameraCodeTask STOP_LOGS_C = new CameraCodeTask(9);
    public static final CameraCodeTask STOP_LOGS_D = new CameraCodeTask(10);

    // mtk
    public static final CameraCodeTask STOP_MODEM_MB = new CameraCodeTask(11);
    public static final CameraCodeTask STOP_MODEM_ALL = new CameraCodeTask(12);
    public static final CameraCodeTask STOP_MODEM_DELAYED = new CameraCodeTask(13);
    public static final CameraCodeTask STOP_MB = new CameraCodeTask(14);
    public static final CameraCodeTask COLLECT_WLAN_LOGS = new CameraCodeTask(15);

    /**
     * Selects the branch in run. Ids 0 to 14 have their own cases, and any other value, including
     * the 15 used by COLLECT_WLAN_LOGS, runs the default branch.
     */
    public final int taskId;

    public CameraCodeTask(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public final void run() {

        switch (taskId) {
            case 0:
                // Creates the destination directory first. A failure here is only logged and the
                // copy below still runs, so the copies then fail into the catch.
                java.nio.file.Path fPath = Paths.get("sdcard/MIUI/debug_log/common/camera/");
                if (!Files.exists(fPath)) {
                    try {
                        Files.createDirectories(fPath);
                    } catch (IOException e) {
                        Logger.log("CamBugreportLog",
                                "[bugreportlog] create the direactory failed , the path:sdcard/MIUI/debug_log/common/camera/");
                        Logger.log("CamBugreportLog", Log.getStackTraceString(e));
                    }
                }

                try {
                    // A missing or non-directory source ends the task here without touching the
                    // destination.
                    File f = new File("data/vendor/bsplog/camera/");
                    if (!f.exists() || !f.isDirectory()) {
                        Logger.log("CamBugreportLog",
                                "[bugreportlog] the source path: data/vendor/bsplog/camera/ is not exist");
                        return;
                    }

                    // Only names containing cameralog_encrypt_info pass the filter. list returns
                    // null if the directory cannot be read, and the null check then skips the
                    // loop.
                    String[] childFiles = f.list(CameraLogFilter.INSTANCE);
                    if (childFiles != null) {
                        for (String file : childFiles) {
                            java.nio.file.Path sourcePath = Paths.get("data/vendor/bsplog/camera/" + file);
                            java.nio.file.Path targetPath = Paths.get("sdcard/MIUI/debug_log/common/camera//" + file);
                            // Files.copy without REPLACE_EXISTING throws when the target already
                            // exists; the catch below then logs once, and the remaining files are
                            // not copied.
                            Files.copy(sourcePath, targetPath);
                            Logger.log("CamBugreportLog", "[bugreportlog] success copy the file " + file + " to sdcard/MIUI/debug_log/common/camera//" + file);
                        }
                    }
                } catch (IOException e) {
                    Logger.log("CamBugreportLog",
                            "[bugreportlog] copy the files failed , the path:sdcard/MIUI/debug_log/common/camera/");
                    Logger.log("CamBugreportLog", Log.getStackTraceString(e));
                }
                break;
            case 1:
                // Deletes the info file from the destination folder that id 0 copies into. A
                // missing file is ignored, and the delete result is not checked.
                File file = new File("sdcard/MIUI/debug_log/common/camera/cameralog_encrypt_info.txt");
                if (file.exists()) {
                    Logger.log("CamBugreportLog", "[Bugreportlog] file exit ,delete it");
                    file.delete();
                }
                break;
            case 2:
                // A single rm -f removes every listed glob at once; -f keeps patterns that match
                // nothing from failing the command.
                LogCollector.runRootWithCallback(
                        "CameraLogHelper",
                        "rm -f /data/vendor/camera/*.raw"
                                + " /data/vendor/camera/Camx_OfflineLog*"
                                + " /data/vendor/camera/*RAW*"
                                + " /data/vendor/camera/ReadBack_index*"
                                + " /data/vendor/camera/fixAECData*"
                                + " /data/vendor/camera/fixAWBData*"
                                + " /data/vendor/camera/fixhdrData.bin"
                                + " /data/vendor/camera/fixLSC*"
                                + " /data/vendor/camera/fixAnchorData*"
                                + " /data/vendor/camera/offlinelog/*"
                                + " /data/local/traces/*.perfetto-trace "
                                + " ",
                        LogLevel.ONE
                );
                break;
            // Ids 3, 8 and 10 all run the same Bluetooth detail collection, and id 5 runs it too
            // before moving the log directory.
            case 3:
                BluetoothCodeHandler.collectBtDetailsLog();
                break;
            case 4:
                // Ids 4, 6, 7 and 9 write the same fixed command string to the Bluetooth
                // firmware-log device, with no callback.
                LogCollector.runShellWithCallback(
                        "BluetoothCodeHandler",
                        "echo 01 37 FC 02 01 00 > /dev/fw_log_bt",
                        null
                );
                break;
            // Collects Bluetooth details first; the chained shell command below then moves
            // /data/local/log into the offline folder.
            case 5:
                BluetoothCodeHandler.collectBtDetailsLog();

                StringBuilder shellBuilder4 = new StringBuilder();
                // The two commands are chained with &&, so rm runs only if cp succeeds.
                shellBuilder4.append("cp -rf /data/local/log /sdcard/MIUI/debug_log/common/com.android.bluetooth/offline && ");
                shellBuilder4.append("rm -rf /data/local/log");
                LogCollector.runShellWithCallback("BluetoothCodeHandler", shellBuilder4.toString(), null);
                break;
            case 6:
                LogCollector.runShellWithCallback(
                        "BluetoothCodeHandler",
                        "echo 01 37 FC 02 01 00 > /dev/fw_log_bt",
                        null
                );
                break;
            case 7:
                LogCollector.runShellWithCallback(
                        "BluetoothCodeHandler",
                        "echo 01 37 FC 02 01 00 > /dev/fw_log_bt",
                        null
                );
                break;
            case 8:
                BluetoothCodeHandler.collectBtDetailsLog();
                break;
            case 9:
                LogCollector.runShellWithCallback(
                        "BluetoothCodeHandler",
                        "echo 01 37 FC 02 01 00 > /dev/fw_log_bt",
                        null
                );
                break;
            case 10:
                String region = DebugCodeHandler.region;
                BluetoothCodeHandler.collectBtDetailsLog();
                break;
            case 11:
                // Copies the newest mobile log only when waitForProperty returns true for
                // vendor.MB.running reaching "0"; on false nothing is copied.
                if (BugreportHelper.waitForProperty("vendor.MB.running", "0")) {
                    String mobileLogDir = BugreportHelper.getMobileLogDir();
                    BugreportHelper.copyLatestLogTo(mobileLogDir, "/sdcard/Xiaomi/diag_logs/");
                }
                break;
            case 12:
                // Each logger is waited on and copied in turn, so a later wait starts only after
                // the previous copy. Each copy is gated by its own result, and the final log line
                // reports all four results.
                boolean mdResult = BugreportHelper.waitForProperty("vendor.mdlogger.Running", "0");
                if (mdResult) {
                    String logDir = BugreportHelper.getMdlogDir();
                    BugreportHelper.copyLatestLogTo(logDir, "/sdcard/Xiaomi/diag_logs/");
                }
                boolean mobileResult = BugreportHelper.waitForProperty("vendor.MB.running", "0");
                if (mobileResult) {
                    String netDir = BugreportHelper.getMobileLogDir();
                    BugreportHelper.copyLatestLogTo(netDir, "/sdcard/Xiaomi/diag_logs/");
                }
                boolean wlanResult = BugreportHelper.waitForProperty("vendor.mtklog.netlog.Running", "0");
                if (wlanResult) {
                    String nettDir = BugreportHelper.getNetLogDir();
                    BugreportHelper.copyLatestLogTo(nettDir, "/sdcard/Xiaomi/diag_logs/");
                }
                boolean consysResult = BugreportHelper.waitForProperty("vendor.connsysfw.running", "0");
                if (consysResult) {
                    String logDir = BugreportHelper.getConnsysLogDir();
                    BugreportHelper.copyLatestLogTo(logDir, "/sdcard/Xiaomi/diag_logs/");
                }
                Logger.log("ModemCodeHandler", "** stop  -1, result:" + mdResult + ",mobileResult:" + mobileResult + ",wlanResult" + wlanResult + ",consysResult:" + consysResult);
                break;
            case 13:
                // Unlike id 12, all five waits finish before any copy, and a fixed 3000 ms pause
                // runs between the waits and the copies.
                boolean mobileResult2 = BugreportHelper.waitForProperty("vendor.MB.running", "0");
                boolean wlanResult2 = BugreportHelper.waitForProperty("vendor.mtklog.netlog.Running", "0");
                boolean consysResult2 = BugreportHelper.waitForProperty("vendor.connsysfw.running", "0");
                boolean mdResult2 = BugreportHelper.waitForProperty("vendor.mdlogger.Running", "0");
                boolean sapResult = BugreportHelper.waitForProperty("vendor.saplog.Running", "0");
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    Logger.log("ModemCodeHandler", "Sleep exception !");
                }
                if (mobileResult2) {
                    String mobileLogDir2 = BugreportHelper.getMobileLogDir();
                    BugreportHelper.copyLatestLogTo(mobileLogDir2, "/sdcard/Xiaomi/diag_logs/");
                }
                if (wlanResult2) {
                    String nettDir2 = BugreportHelper.getNetLogDir();
                    BugreportHelper.copyLatestLogTo(nettDir2, "/sdcard/Xiaomi/diag_logs/");
                }
                if (consysResult2) {
                    String logDir2 = BugreportHelper.getConnsysLogDir();
                    BugreportHelper.copyLatestLogTo(logDir2, "/sdcard/Xiaomi/diag_logs/");
                }
                if (mdResult2) {
                    String logDir3 = BugreportHelper.getMdlogDir();
                    BugreportHelper.copyLatestLogTo(logDir3, "/sdcard/Xiaomi/diag_logs/");
                }
                if (sapResult) {
                    String sapLogDir = BugreportHelper.getSapLogDir();
                    // The sap log is copied with copyFile rather than copyLatestLogTo.
                    BugreportHelper.copyFile(sapLogDir, "/sdcard/Xiaomi/diag_logs/");
                }
                Logger.log("ModemCodeHandler", "** stop  -1,mobileResult:" + mobileResult2 + ",wlanResult:" + wlanResult2 + ",consysResult:" + consysResult2 + ",mdlogResult:" + mdResult2 + ",sapResult:" + sapResult);
                break;
            case 14:
                if (BugreportHelper.waitForProperty("vendor.MB.running", "0")) {
                    String mobileLogDir3 = BugreportHelper.getMobileLogDir();
                    BugreportHelper.copyLatestLogTo(mobileLogDir3, "/sdcard/Xiaomi/diag_logs/");
                }
                break;
            default:
                // Builds a per-run destination, /sdcard/wlan_logs/wlan_log followed by the
                // timestamp and a slash, so each collection lands in its own folder. For example,
                // timestamp T gives /sdcard/wlan_logs/wlan_logT/.
                List<Integer> taskIds = WifiCodeHandler.tagIds;
                StringBuilder sb = new StringBuilder();
                sb.append("/sdcard/wlan_logs/wlan_log");
                sb.append(BugreportHelper.getTimestamp());
                sb.append("/");
                String extraInfo = sb.toString();

                // Unlike ids 12 and 13, no modem logger directory is collected here. Mobile, net
                // and connsys logs are each copied into the per-run folder, gated by their own
                // property wait.
                if (BugreportHelper.waitForProperty("vendor.MB.running", "0")) {
                    String mobileLogDir4 = BugreportHelper.getMobileLogDir();
                    BugreportHelper.copyLatestLogTo(mobileLogDir4, extraInfo);
                }
                if (BugreportHelper.waitForProperty("vendor.mtklog.netlog.Running", "0")) {
                    String nettDir3 = BugreportHelper.getNetLogDir();
                    BugreportHelper.copyLatestLogTo(nettDir3, extraInfo);
                }
                if (BugreportHelper.waitForProperty("vendor.connsysfw.running", "0")) {
                    String logDir4 = BugreportHelper.getConnsysLogDir();
                    BugreportHelper.copyLatestLogTo(logDir4, extraInfo);
                }
        }
    }
}
