/*
 * Copies Bluetooth HCI snoop and firmware logs and then shell-copies the connectivity Bluetooth
 * log folder into the shared debug log tree. The constructor stores a handler and a task id. run()
 * first checks the handler for null, then waits for the snoop-running property to read "0", then
 * copies the latest file from the HCI and firmware directories, and finally runs a cp command.
 * Task id 1 also copies the local offline log folder and then deletes it. Ids 0, 2 and any other
 * value run the same steps without that.
 */
package unnamed;

import java.util.Objects;

public final class BluetoothLogTask implements Runnable {
    @Override
    public final void run() {
        int taskId = this.taskId;
        BluetoothCodeHandler handler = this.target;
        switch (taskId) {
            default:
                // Throws NullPointerException when no handler was supplied, before any copy is
                // attempted.
                Objects.requireNonNull(handler);
                // The two file copies run only when waitForProperty returns true for "0". On
                // false, only the shell copy below runs.
                if (BugreportHelper.waitForProperty("vendor.bthcisnoop.running", "0")) {
                    BugreportHelper.copyLatestLogTo("/data/misc/bthci", "/sdcard/MIUI/debug_log/common/bt_log/bt_hci/");
                    // The firmware source directory comes from BugreportHelper at run time, unlike
                    // the fixed HCI path.
                    String fwPath = BugreportHelper.getConnsysLogDir();
                    BugreportHelper.copyLatestLogTo(fwPath, "/sdcard/MIUI/debug_log/common/bt_log/fw/");
                }

                LogCollector.runShellWithCallback("BluetoothCodeHandler",
                        "cp -rf /data/vendor/connsyslog/bt /sdcard/MIUI/debug_log/common/bt_log", null);
                break;
            case 2:
                Objects.requireNonNull(handler);
                if (BugreportHelper.waitForProperty("vendor.bthcisnoop.running", "0")) {
                    BugreportHelper.copyLatestLogTo("/data/misc/bthci", "/sdcard/MIUI/debug_log/common/bt_log/bt_hci/");
                    String fwPath = BugreportHelper.getConnsysLogDir();
                    BugreportHelper.copyLatestLogTo(fwPath, "/sdcard/MIUI/debug_log/common/bt_log/fw/");
                }

                LogCollector.runShellWithCallback("BluetoothCodeHandler",
                        "cp -rf /data/vendor/connsyslog/bt /sdcard/MIUI/debug_log/common/bt_log", null);
                break;
            case 1:
                Objects.requireNonNull(handler);
                if (BugreportHelper.waitForProperty("vendor.bthcisnoop.running", "0")) {
                    BugreportHelper.copyLatestLogTo("/data/misc/bthci", "/sdcard/MIUI/debug_log/common/bt_log/bt_hci/");
                    String fwPath = BugreportHelper.getConnsysLogDir();
                    BugreportHelper.copyLatestLogTo(fwPath, "/sdcard/MIUI/debug_log/common/bt_log/fw/");
                }

                // The three shell lines run in order, so the offline folder is copied before it is
                // removed.
                LogCollector.runShellWithCallback("BluetoothCodeHandler",
                        "cp -rf /data/vendor/connsyslog/bt /sdcard/MIUI/debug_log/common/bt_log\n"
                                + "cp -rf /data/local/log /sdcard/MIUI/debug_log/common/bt_log/offline\n"
                                + "rm -rf /data/local/log", null);
                break;
            case 0:
                Objects.requireNonNull(handler);
                if (BugreportHelper.waitForProperty("vendor.bthcisnoop.running", "0")) {
                    BugreportHelper.copyLatestLogTo("/data/misc/bthci", "/sdcard/MIUI/debug_log/common/bt_log/bt_hci/");
                    String fwPath = BugreportHelper.getConnsysLogDir();
                    BugreportHelper.copyLatestLogTo(fwPath, "/sdcard/MIUI/debug_log/common/bt_log/fw/");
                }

                LogCollector.runShellWithCallback("BluetoothCodeHandler",
                        "cp -rf /data/vendor/connsyslog/bt /sdcard/MIUI/debug_log/common/bt_log", null);
        }

    }

    /**
     * Selects which command set run() uses. Only the value 1 behaves differently from the rest.
     */
    public final int taskId;

    public final BluetoothCodeHandler target;

    public BluetoothLogTask(BluetoothCodeHandler target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }
}
