/*
 * Copies one category of device logs into the common debug_log folder on shared storage, with the
 * category chosen by taskId. Each case builds a shell script of mkdir, rm and cp lines and passes
 * it to LogCollector.runShellWithCallback with no callback. Case 1 first sends a broadcast to a
 * system daemon and waits three seconds before copying what that daemon produced. Case 2 and the
 * default case add their extra copies only when BugreportHelper.isOPlatform is set.
 */
package unnamed;

import android.content.Intent;

import java.util.Objects;

public final class LogCopyTask implements Runnable {
    public final int taskId;
    public final  DebugCodeHandler mHandler;

    public LogCopyTask(DebugCodeHandler debugCodeHandler, int taskId) {
        this.taskId = taskId;
        this.mHandler = debugCodeHandler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // 0 copies WLAN tcpdump captures, 1 copies mobile statistics and 2 copies crash history;
        // any other id, negative ones included, takes the default GNSS log branch.
        switch (this.taskId) {
            case 0:
                // Every branch requires the handler, though only case 1 uses it, so a null handler
                // throws NullPointerException before any copying starts.
                Objects.requireNonNull(this.mHandler);
                LogCollector.runShellWithCallback("N0", "mkdir /sdcard/MIUI/debug_log/common/wlan_logs/\n" + ("cp -f /data/vendor/wlan_logs/tcpdump.* /sdcard/MIUI/debug_log/common/wlan_logs/"), null);
                return;
            case 1:
                Objects.requireNonNull(this.mHandler);
                Logger.info("N0", "catchMobileXmsLogs");
                Intent intent = new Intent("mqsas.intent.storexms");
                intent.setPackage("com.miui.daemon");
                this.mHandler.mContext.sendBroadcast(intent);
                // The fixed 3000 ms pause keeps the cp below from running straight after the
                // broadcast; an interrupted sleep is only logged, and copying still goes ahead.
                try {
                    Thread.sleep(3000L);
                } catch (Exception e) {
                    Logger.info("N0", "Sleep exception !");
                }
                LogCollector.runShellWithCallback("N0", "mkdir /sdcard/MIUI/debug_log/common/mobile_logs/\n" + ("cp -f /data/mqsas/xms/telephony_statistic.txt /sdcard/MIUI/debug_log/common/mobile_logs/mobile_debug.log"), null);
                return;
            case 2:
                Objects.requireNonNull(this.mHandler);
                LogCollector.runShellWithCallback("N0", "mkdir /sdcard/MIUI/debug_log/common/\n" + ("cp -f /data/vendor/ramdump/mcrash_history /sdcard/MIUI/debug_log/common/"), null);
                if (BugreportHelper.isOPlatform) {
                    // The old mdl_coll and sap_log copies are removed before cp -rf, so files from
                    // an earlier run are replaced rather than merged with the new ones.
                    LogCollector.runShellWithCallback("N0", "mkdir /sdcard/MIUI/debug_log/common/\nrm -rf /sdcard/MIUI/debug_log/common/mdl_coll\ncp -rf /data/vendor/mdl_coll /sdcard/MIUI/debug_log/common\nrm -rf /sdcard/MIUI/debug_log/common/sap_log\ncp -rf /data/vendor/sap_log /sdcard/MIUI/debug_log/common", null);
                }
                return;
            default:
                Objects.requireNonNull(this.mHandler);
                if (BugreportHelper.isOPlatform) {
                    // The logs folder is emptied first, so afterwards it holds only the files
                    // copied in this run.
                    LogCollector.runShellWithCallback("N0", "mkdir /sdcard/MIUI/debug_log/common/logs/\nrm -rf /sdcard/MIUI/debug_log/common/logs/*\ncp -rf /data/data/com.xiaomi.gnss.polaris/files/logs/polaris.* /sdcard/MIUI/debug_log/common/logs/", null);
                }
                return;
        }
    }
}
