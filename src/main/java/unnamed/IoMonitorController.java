/*
 * Controls kernel I/O monitoring and the perfetto trace tied to it, reading state from /proc nodes
 * and changing it through shell commands. Each isX check reads the first line of a node and treats
 * only "1" as on, so a null read counts as off. setIoMonitorEnabled writes the enable node. When
 * turning monitoring off, it first flushes and copies the I/O log and then stops, renames and
 * copies a running trace. When turning it on with no trace running, it opens a confirm activity.
 * The dialog and triggerPanicNow cover confirmation and a forced kernel crash.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemProperties;
import android.system.Os;
import android.text.TextUtils;

import com.alravio.catchlog.R;
import com.alravio.catchlog.activity.CitTraceLoggingConfirmActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IoMonitorController {
    
    public boolean isIoMonitorEnabled() {
        String value = LogCollector.readFirstLine("/proc/io_monitor/enable");
        boolean enabled = false;
        if (value != null) {
            enabled = value.equals("1");
        }

        return enabled;
    }

    public boolean isMiTraceEnabled() {
        String value = LogCollector.readFirstLine("/proc/mi_trace/enabled");
        boolean enabled = false;
        if (value != null) {
            enabled = value.equals("1");
        }

        return enabled;
    }

    public boolean isPanicOnReboot() {
        String value = LogCollector.readFirstLine("/proc/debug_ext/panic_trigger/panic_on_reboot");
        boolean enabled = false;
        if (value != null) {
            enabled = value.equals("1");
        }

        return enabled;
    }

    public boolean isPanicOnShutdown() {
        String value = LogCollector.readFirstLine("/proc/debug_ext/panic_trigger/panic_on_shutdown");
        boolean enabled = false;
        if (value != null) {
            enabled = value.equals("1");
        }

        return enabled;
    }

    /**
     * The trace property must differ from "0" before perfetto is asked about the detached session.
     * Exit code 0 means running and 2 means not running. Any other code throws, and that
     * exception, like every other one here, is caught and returns false.
     */
    public final boolean isTraceRunning() {
        try {
            boolean enable = !TextUtils.equals(SystemProperties.get("persist.traced.enable", "0"), "0");
            if (!enable) {
                return false;
            } else {
                String[] cmd = {"sh", "-c", "perfetto --is_detached=MiTraceur"};
                Process process = Runtime.getRuntime().exec(cmd, null);
                // waitFor blocks the calling thread until the perfetto process exits.
                int res = process.waitFor();
                process.destroy();
                if (res == 0) {
                    return true;
                } else if (res == 2) {
                    return false;
                } else {
                    throw new RuntimeException("Perfetto error: " + res);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setIoMonitorEnabled(Context context, boolean enabled) {
        String IO_LOG_PATH = "/data/vendor/io_monitor";
        File file = new File(IO_LOG_PATH);
        // A missing log directory is created through the shell, while the File API is used only to
        // check that it exists.
        if (!file.exists()) {
            LogCollector.runShellWithCallback("IOMONITOR", "mkdir /data/vendor/io_monitor", null);
        }
        String state = enabled ? "1" : "0";
        // On disable, the log buffer is flushed through the trigger node and the sdcard folder is
        // recreated empty. The copy runs two seconds after the flush command.
        if (!enabled) {
            try {
                String cmd = "echo 1 > /proc/io_monitor/iologbuf_trigger\nrm -rf /sdcard/MIUI/debug_log/common/IO_MONITOR\nmkdir -p /sdcard/MIUI/debug_log/common/IO_MONITOR";
                LogCollector.runShellWithCallback("IOMONITOR", cmd, null);
                Thread.sleep(2000L);
                cmd = "cp -rf /data/vendor/io_monitor/io_monitor.log /sdcard/MIUI/debug_log/common/IO_MONITOR";
                LogCollector.runShellWithCallback("IOMONITOR", cmd, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The enable node is written after the log copy, so when disabling, the buffer is saved
        // before monitoring stops.
        String enableCmd = "echo " + state + " > /proc/io_monitor/enable";
        LogCollector.runShellWithCallback("IOMONITOR", enableCmd, null);
        // Each isTraceRunning call starts a perfetto process, and the else-if calls it again when
        // this test fails.
        if (this.isTraceRunning() && !enabled) {
            // The name follows trace-<board>-<build id>-<yyyy-MM-dd-HH-mm-ss>.perfetto-trace, and
            // the US locale keeps the digits in ASCII.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
            String currentDate = dateFormatter.format(new Date());
            String traceName = String.format("trace-%s-%s-%s.%s", Build.BOARD, Build.ID, currentDate, "perfetto-trace");
            try {
                String stopTrace = "perfetto --stop --attach=MiTraceur";
                LogCollector.runShellWithCallback("IOMONITOR", stopTrace, null);
                // The in-progress file is renamed after the stop command, then made readable and
                // writable by all users before the whole traces directory is copied.
                Os.rename("/data/local/traces/.trace-in-progress.trace", "/data/local/traces/" + traceName);
                File traceFile = new File("/data/local/traces/" + traceName);
                traceFile.setReadable(true, false);
                traceFile.setWritable(true, false);
                String moveTrace = "cp -rf /data/local/traces/ /sdcard/MIUI/debug_log/common/IO_MONITOR";
                LogCollector.runShellWithCallback("IOMONITOR", moveTrace, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!this.isTraceRunning() && enabled) {
            // NEW_TASK is set because the activity is started from a plain Context.
            Intent intent = new Intent(context, CitTraceLoggingConfirmActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void showTraceConfirmDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.common_title_notice);
        builder.setMessage(R.string.cit_privacy_trace_logging_warnning);
        // OK passes this controller to PanicDialogListener, while Cancel uses a shared listener
        // instance.
        builder.setPositiveButton(R.string.common_action_ok, new PanicDialogListener(this));
        builder.setNegativeButton(R.string.common_action_cancel, NoOpClickListener.instance);
        builder.create().show();
    }

    /**
     * Crashes the kernel at once through sysrq, so the device panics and keeps its dump.
     */
    public void triggerPanicNow() {
        LogCollector.runShellWithCallback("IOMONITOR", "echo c > /proc/sysrq-trigger", null);
    }
}
