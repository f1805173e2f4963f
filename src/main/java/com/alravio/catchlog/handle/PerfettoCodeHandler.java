/*
 * Starts and stops system traces in two ways, chosen by the extra_caller extra. Calls from the two
 * named callers send ACTION broadcasts to the Traceur receiver. traceStartTime records when a
 * trace began, so a stop can skip the dump when a newer file already sits in the Performance
 * folder. All other calls run perfetto through sh: an explicit start builds a text config and
 * launches a detached MiTraceur session writing to a hidden in-progress file. stopTrace ends that
 * session and renames the file.
 */
package com.alravio.catchlog.handle;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.system.Os;
import android.text.TextUtils;

import com.alravio.catchlog.R;
import com.alravio.catchlog.activity.CitForToastActivity;
import com.alravio.catchlog.activity.CitTraceLoggingConfirmActivity;
import com.alravio.catchlog.annotation.HandleExecutor;
import com.alravio.catchlog.manager.CompateMgr;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.AppConfig;
import unnamed.BugreportHelper;
import unnamed.IntentFactory;
import unnamed.LogCollector;
import unnamed.Logger;
import unnamed.FilePathUtil;

@HandleExecutor(1)
public class PerfettoCodeHandler extends BaseCodeHandler {

    /**
     * Time in milliseconds of the last Traceur start. 0 means none was recorded, which turns off
     * the new-file check. It is kept per instance, so start and stop must reach the same object
     * for the check to work.
     */
    public long traceStartTime = 0;

    @Override
    public void disableLog(Context context, boolean disable) {
    }

    @Override
    public void handle(Context context, Intent intent) {
        String action = intent.getStringExtra(EXTRA_ACTION);
        String caller = intent.getStringExtra("extra_caller");
        // Defaults to 1 and is forwarded as trace_max_size, but only on start.
        int traceMaxSize = intent.getIntExtra("extra_flag", 1);
        if ("miuibugreport".equals(caller) || "internaltest".equals(caller)) {
            // Requests from the bug report or internal test go through Traceur
            PackageManager packageManager = context.getPackageManager();
            Intent traceurIntent = new Intent("com.android.traceur.PgcReceiver");
            traceurIntent.setPackage("com.android.traceur");
            // An empty list means no receiver matches this action. Then nothing is sent and no bug
            // report result is posted.
            List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(traceurIntent, 0);
            Logger.info("PerfCodeHandler", new StringBuilder("catchTrace receiver size: ").append(receivers.size()).toString());
            // True when the stored always_on_list string contains 899421 as a substring. It only
            // gates the dump action.
            boolean alwaysOn = context.getSharedPreferences("catch_log", Context.MODE_PRIVATE).getString("always_on_list", "").contains("899421");
            if (receivers.isEmpty()) {
                Logger.info("PerfCodeHandler", "traceur is not support!");
            } else {
                if ("start".equals(action)) {
                    this.traceStartTime = System.currentTimeMillis();
                    traceurIntent.putExtra("ACTION", "trace_start");
                    traceurIntent.putExtra("trace_max_size", traceMaxSize);
                    context.sendBroadcast(traceurIntent);
                    // dumpPerformanceState stays at 1 while a trace runs and goes back to 0 on
                    // stop or cancel.
                    Settings.Global.putInt(context.getContentResolver(), "dumpPerformanceState", 1);
                } else if ("stop".equals(action) || "cancel".equals(action)) {
                    long startTime = this.traceStartTime;
                    boolean hasNewTrace = false;
                    // Skip the dump if a trace file was written since the trace started
                    File file = new File("/sdcard/MIUI/debug_log/common/Performance");
                    if (file.exists() && file.isDirectory() && startTime != 0) {
                        File[] listFiles = file.listFiles();
                        if (listFiles != null) {
                            for (File traceFile : listFiles) {
                                Logger.info("PerfCodeHandler", new StringBuilder("file: ").append(traceFile.getPath()).append("modified time: ").append(traceFile.lastModified()).toString());
                                // Example: with traceStartTime 1000 and a file modified at 1500,
                                // hasNewTrace becomes true, so stop sends only trace_stop.
                                if (traceFile.isFile() && traceFile.lastModified() > startTime) {
                                    Logger.info("PerfCodeHandler", "There has new trace file, don't dump before stop!");
                                    hasNewTrace = true;
                                    break;
                                }
                            }
                        }
                    }
                    // cancel never dumps; stop dumps only when no newer file was found.
                    if (!hasNewTrace && "stop".equals(action)) {
                        traceurIntent.putExtra("ACTION", "trace_dump");
                        context.sendBroadcast(traceurIntent);
                    }
                    // The same intent is reused. putExtra replaces the ACTION value, and the dump
                    // broadcast has already gone out with its own value.
                    traceurIntent.putExtra("ACTION", "trace_stop");
                    context.sendBroadcast(traceurIntent);
                    Settings.Global.putInt(context.getContentResolver(), "dumpPerformanceState", 0);
                    this.traceStartTime = 0;
                } else if (!"complete".equals(action) && alwaysOn && "dump".equals(action)) {
                    traceurIntent.putExtra("ACTION", "trace_dump");
                    context.sendBroadcast(traceurIntent);
                }
                // Reports success with the fixed code whatever action ran, including unknown or
                // null ones.
                BugreportHelper.sendResultToBugReport(context, true, action, "899421");
            }
        } else {
            String host = intent.getData().getHost();
            Intent toastIntent = IntentFactory.create("android.intent.action.MAIN", context, CitForToastActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
            Logger.debug("PerfCodeHandler", "MLOG_MAGIC_NUMBER_TRACE");
            try {
                // The shell glob does not match dot files. So this removes earlier renamed traces
                // but leaves the hidden .trace-in-progress.trace that stopTrace later renames.
                LogCollector.execShell("PerfCodeHandler", new String[]{"rm -rf /data/local/traces/*"}, true);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (AppConfig.Holder.INSTANCE.hasAction) {
                String extraAction = intent.getStringExtra(EXTRA_ACTION);
                boolean toast = intent.getBooleanExtra("extra_is_toast", true);
                boolean catchBugreport = intent.getBooleanExtra("extra_is_catch_284", true);
                // isConfirm decides between clearing the shared hasAction flag and reporting the
                // start result.
                boolean isConfirm = intent.getBooleanExtra("isConfirm", false);
                if ("start".equals(extraAction)) {
                    List<String> categories = Arrays.asList(new String[]{"am", "binder_driver", "camera", "dalvik", "freq", "gfx", "hal", "idle", "input", "memory", "memreclaim", "res", "sched", "view", "webview", "wm"});
                    int availableProcessors = Runtime.getRuntime().availableProcessors();
                    // Perfetto text config passed to the shell as a here-document
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("write_into_file: true\n");
                    stringBuilder.append("flush_period_ms: 30000\n");
                    stringBuilder.append("incremental_state_config {\n");
                    stringBuilder.append("  clear_period_ms: 15000\n");
                    stringBuilder.append("} \n");
                    stringBuilder.append("buffers {\n");
                    // The first buffer grows with core count: 8 processors give 8 * 38400 = 307200
                    // KB. It holds the ftrace data.
                    stringBuilder.append("  size_kb: " + (availableProcessors * 38400) + "\n");
                    stringBuilder.append("  fill_policy: RING_BUFFER\n");
                    stringBuilder.append("} \n");
                    stringBuilder.append("buffers {\n");
                    stringBuilder.append("  size_kb: 2048\n");
                    stringBuilder.append("  fill_policy: RING_BUFFER\n");
                    stringBuilder.append("} \n");
                    stringBuilder.append("data_sources {\n");
                    stringBuilder.append("  config {\n");
                    stringBuilder.append("    name: \"linux.ftrace\"\n");
                    stringBuilder.append("    target_buffer: 0\n");
                    stringBuilder.append("    ftrace_config {\n");
                    Iterator<String> it = categories.iterator();
                    while (it.hasNext()) {
                        String category = it.next();
                        // Removes any character that is not a letter, digit or underscore. Every
                        // listed category already passes, so each one is written unchanged.
                        String sanitized = category.replaceAll("[^a-zA-Z0-9_]", "");
                        if (!sanitized.equals(category)) {
                            Logger.error("PerfCodeHandler", "Attempting to use an invalid tag: " + category, null);
                        }
                        stringBuilder.append("      atrace_categories: \"" + sanitized + "\"\n");
                    }
                    stringBuilder.append("      atrace_apps: \"*\"\n");
                    stringBuilder.append("    }\n");
                    stringBuilder.append("  }\n");
                    stringBuilder.append("}\n");
                    stringBuilder.append(" \n");
                    stringBuilder.append("data_sources {\n");
                    stringBuilder.append("  config {\n");
                    stringBuilder.append("    name: \"linux.process_stats\"\n");
                    // process_stats writes to the second buffer of 2048 KB, and ftrace uses buffer
                    // 0.
                    stringBuilder.append("    target_buffer: 1\n");
                    stringBuilder.append("  }\n");
                    stringBuilder.append("} \n");
                    // The config reaches perfetto on stdin through a here-document ending at the
                    // PERFETTO_ARGUMENTS line. --detach names the session MiTraceur, the name that
                    // stopTrace and the probe below attach to.
                    String command = "perfetto --detach=MiTraceur -o " + "/data/local/traces/.trace-in-progress.trace" + " -c - --txt <<PERFETTO_ARGUMENTS\n" + stringBuilder.toString() + "\nPERFETTO_ARGUMENTS\n";
                    try {
                        if (isConfirm) {
                            // Clearing the shared flag sends later codes in this handler and in
                            // ChargerVideoCodeHandler down their toggle paths.
                            AppConfig.Holder.INSTANCE.hasAction = false;
                        } else {
                            BugreportHelper.sendResultToBugReport(context, true, extraAction, host);
                        }
                        // Only the value 0 is changed to 1; any other value is left as it is.
                        if (TextUtils.equals(SystemProperties.get("persist.traced.enable", "0"), "0")) {
                            SystemProperties.set("persist.traced.enable", "1");
                        }
                        // TMPDIR is set to the traces folder for the shell. waitFor blocks until
                        // that shell exits.
                        Process process = runShellCommandWithTmpDir(command, "/data/local/traces/");
                        process.waitFor();
                        LogCollector.logProcessResult("PerfCodeHandler", process, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Stop reports success and builds the notice even when stopTrace fails, because
                // stopTrace catches its own errors.
                if ("stop".equals(extraAction)) {
                    stopTrace();
                    BugreportHelper.sendResultToBugReport(context, true, extraAction, host);
                    toastIntent.putExtra("extra", context.getString(R.string.perfetto_trace_saved));
                    if (toast) {
                        context.startActivity(toastIntent);
                    }
                }
                // Runs for any action, including a missing or unknown one.
                if (catchBugreport) {
                    BugreportHelper.sendSecretCodeBroadcast(context);
                    return;
                }
                return;
            }
            // Non-zero when a detached perfetto session is running
            int sessionRunning;
            try {
                // While the property reads 0 no probe runs, and the session is treated as not
                // running.
                if (TextUtils.equals(SystemProperties.get("persist.traced.enable", "0"), "0")) {
                    sessionRunning = 0;
                } else {
                    // Exit code 0 is taken as a running MiTraceur session and 2 as none. Any other
                    // code throws a RuntimeException, which the catch below takes as none.
                    int exitCode = runShellCommand("perfetto --is_detached=MiTraceur").waitFor();
                    if (exitCode == 0) {
                        sessionRunning = 1;
                    } else if (exitCode == 2) {
                        sessionRunning = 0;
                    } else {
                        throw new RuntimeException("Perfetto error: " + exitCode);
                    }
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                sessionRunning = 0;
            } catch (InterruptedException e) {
                e.printStackTrace();
                sessionRunning = 0;
            }
            if (sessionRunning != 0) {
                CompateMgr.getCompate("compate_type").isMiui();
                stopTrace();
                toastIntent.putExtra("extra", context.getString(R.string.perfetto_trace_saved));
                BugreportHelper.sendSecretCodeBroadcast(context);
                context.startActivity(toastIntent);
            } else {
                // No running session: the confirm activity opens instead of a trace starting here.
                Intent confirmIntent = new Intent(context, CitTraceLoggingConfirmActivity.class);
                confirmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirmIntent);
                Logger.debug("PerfCodeHandler", "start Tracing Confirm!");
            }
        }
    }

    /**
     * A null envp makes the child inherit this process's full environment.
     */
    public static Process runShellCommand(String command) throws IOException {
        return runShellCommandWithTmpDir(command, null);
    }

    /**
     * Running through sh -c lets the command use globs and here-documents. When tmpDir is null the
     * TMPDIR entry is built and then discarded for a null envp, which inherits the environment.
     * Otherwise envp holds only that one entry, so the child gets no other variables.
     */
    public static Process runShellCommandWithTmpDir(String command, String tmpDir) throws IOException {
        String[] argv = new String[]{"sh", "-c", command};
        String[] envp = new String[]{FilePathUtil.concat("TMPDIR=", tmpDir)};
        if (tmpDir == null) {
            envp = null;
        }
        Logger.log("PerfCodeHandler", new StringBuilder("exec: ").append(Arrays.toString(envp)).append(" ").append(Arrays.toString(argv)).toString());
        return Runtime.getRuntime().exec(argv, envp);
    }

    /**
     * The file name takes the form trace-<board>-<build id>-yyyy-MM-dd-HH-mm-ss.perfetto-trace,
     * with the time formatted in Locale.US. Any exception is printed and skips the remaining
     * steps. If the stop command fails, the in-progress file keeps its hidden name.
     */
    public final void stopTrace() {
        Logger.debug("PerfCodeHandler", "traceStop: Stopping perfetto trace");
        String fileName = String.format("trace-%s-%s-%s.%s", Build.BOARD, Build.ID, new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()), "perfetto-trace");
        try {
            Process process = runShellCommand("perfetto --stop --attach=MiTraceur");
            process.waitFor();
            LogCollector.logProcessResult("PerfCodeHandler", process, null);
            Os.rename("/data/local/traces/.trace-in-progress.trace", "/data/local/traces/" + fileName);
            File file = new File("/data/local/traces/" + fileName);
            // Passing false for ownerOnly grants read and write to every user, not only the owner.
            file.setReadable(true, false);
            file.setWritable(true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
