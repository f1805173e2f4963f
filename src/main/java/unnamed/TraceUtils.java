/*
 * Static helpers for debug tooling: an identity-string builder, argument and permission checks, an
 * input-hint filler and a perfetto session controller. startTrace either reuses a perfetto config
 * file already on shared storage or builds a text config from keywords in its argument. It writes
 * that config to storage and launches perfetto detached under the traceur key. stopTrace looks for
 * that detached session, stops it and copies the trace into the storage folder under a
 * time-stamped name. The two trace methods are linked only by fixed file paths and the session
 * key, so startTrace must run before stopTrace for any trace to be copied.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.WithHint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TraceUtils {
    /**
     * Appends the short class name, an opening brace and the identity hash in hex, for example
     * Foo{1b6d3586; no closing brace is written. Anonymous classes have an empty simple name, so
     * the full name after its last dot is used instead, for example Outer$1 from pkg.Outer$1.
     */
    public static void appendIdentity(Object object, StringBuilder builder) {
        if (object == null) {
            builder.append("null");
            return;
        }
        String simpleName = object.getClass().getSimpleName();
        if (simpleName.length() <= 0) {
            simpleName = object.getClass().getName();
            int lastIndexOf = simpleName.lastIndexOf('.');
            // A name with no dot, such as one from the default package, is used whole.
            if (lastIndexOf > 0) {
                simpleName = simpleName.substring(lastIndexOf + 1);
            }
        }
        builder.append(simpleName);
        builder.append('{');
        builder.append(Integer.toHexString(System.identityHashCode(object)));
    }

    /**
     * Returns the value unchanged so the check can be used inline; zero passes, and any negative
     * value throws IllegalArgumentException with no message.
     */
    public static int checkNonNegative(int value){
        if (value < 0){
            throw new IllegalArgumentException();
        }
        return value;
    }

    // Returns 0 if granted, -1 if the permission is denied, -2 if the app op is denied
    public static int checkAppPermission(Context context, String permission) {
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        int checkPermission = context.checkPermission(permission, myPid, myUid);
        int result = -1;
        // A denied permission returns -1 at once. A granted permission with no app op counts as
        // granted and returns 0; one that has an app op must also pass the op check below.
        if (checkPermission != -1) {
            String permissionToOp = AppOpsManager.permissionToOp(permission);
            if (permissionToOp != null) {
                // With no package name on the context, the first package sharing this uid is used;
                // a uid with no packages returns -1.
                if (packageName == null) {
                    String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
                    if (packagesForUid == null || packagesForUid.length <= 0) {
                        return -1;
                    }
                    packageName = packagesForUid[0];
                }
                // noteProxyOpNoThrow records the op and returns a mode instead of throwing; any
                // mode other than 0, the allowed mode, gives -2.
                if (context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(permissionToOp, packageName) != 0) {
                    return -2;
                }
            }
            result = 0;
        }
        return result;
    }

    /**
     * Fills in a hint only when there is a connection and the editor has no hint yet. The first
     * WithHint found walking up from the view wins. The connection is returned unchanged.
     */
    public static InputConnection setHintFromParent(InputConnection inputConnection, EditorInfo editorInfo, View view) {
        if (!(inputConnection == null || editorInfo.hintText != null)) {
            // The walk stops at the first parent that is not a View, such as the view root, so
            // only view ancestors are searched.
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof WithHint) {
                    editorInfo.hintText = ((WithHint) parent).getHint();
                    break;
                }
            }
        }
        return inputConnection;
    }

    public static void startTrace(String arg) {
        Process proc;
        String perfettoConfigPath;
        // The custom config is checked before the hidden one, and perfettoConfigPath keeps the
        // last path assigned. That is the file that was found, or the hidden path when neither
        // exists, and the else branch then writes to that hidden path.
        if (new File(perfettoConfigPath = "sdcard/perfetto_data/my_camera_perfetto.cfg").exists() || new File(perfettoConfigPath = "sdcard/perfetto_data/.camera_perfetto.cfg").exists()) {
            try {
                // With --detach, perfetto hands the session to the traceur key, so waitFor returns
                // once the session has started, not when tracing ends.
                proc = Runtime.getRuntime().exec("perfetto --detach=traceur --txt -c " + perfettoConfigPath + " -o data/local/traces/trace_file.perfetto-trace");
                Log.d("CatchLog_TraceUtils", "start perfetto!");
                proc.waitFor();
            } catch (Exception e2) {
                // A failed launch or an interrupted wait reaches the caller as an unchecked
                // RuntimeException.
                throw new RuntimeException(e2);
            }
        } else {
            String baseConfig;
            // Keywords are plain substring matches, so one argument such as
            // "meminfo,log,ftrace,atrace" turns on several sections, and "log" also matches inside
            // longer words. meminfo chooses a base config that adds a second linux.sys_stats
            // source with memory counters polled every 1000 ms.
            if (arg.indexOf("meminfo") != -1) {
                baseConfig = "buffers {\n  size_kb: 522240\n  fill_policy: RING_BUFFER\n}\nbuffers {\n  size_kb: 2048\n  fill_policy: RING_BUFFER\n}\ndata_sources: {\n  config {\n    name: \"android.gpu.memory\"\n  }\n}\ndata_sources: {\n  config {\n    name: \"linux.process_stats\"\n    target_buffer: 1\n    process_stats_config {\n      scan_all_processes_on_start: true\n    }\n  }\n}\ndata_sources: {\n  config {\n    name: \"linux.sys_stats\"\n    sys_stats_config {\n      stat_period_ms: 1000\n      stat_counters: STAT_CPU_TIMES\n      stat_counters: STAT_FORK_COUNT\n    }\n  }\n}\ndata_sources: {\n  config {\n    name: \"android.surfaceflinger.frametimeline\"\n  }\n}\ndata_sources: {\n  config {\n    name: \"linux.sys_stats\"\n    sys_stats_config {\n      meminfo_period_ms: 1000\n      meminfo_counters: MEMINFO_ACTIVE\n      meminfo_counters: MEMINFO_ACTIVE_ANON\n      meminfo_counters: MEMINFO_ACTIVE_FILE\n      meminfo_counters: MEMINFO_ANON_PAGES\n      meminfo_counters: MEMINFO_BUFFERS\n      meminfo_counters: MEMINFO_CACHED\n      meminfo_counters: MEMINFO_CMA_FREE\n      meminfo_counters: MEMINFO_CMA_TOTAL\n      meminfo_counters: MEMINFO_COMMIT_LIMIT\n      meminfo_counters: MEMINFO_COMMITED_AS\n      meminfo_counters: MEMINFO_DIRTY\n      meminfo_counters: MEMINFO_INACTIVE\n      meminfo_counters: MEMINFO_INACTIVE_ANON\n      meminfo_counters: MEMINFO_INACTIVE_FILE\n      meminfo_counters: MEMINFO_KERNEL_STACK\n      meminfo_counters: MEMINFO_MAPPED\n      meminfo_counters: MEMINFO_MEM_AVAILABLE\n      meminfo_counters: MEMINFO_MEM_FREE\n      meminfo_counters: MEMINFO_MEM_TOTAL\n      meminfo_counters: MEMINFO_MLOCKED\n      meminfo_counters: MEMINFO_PAGE_TABLES\n      meminfo_counters: MEMINFO_SHMEM\n      meminfo_counters: MEMINFO_SLAB\n      meminfo_counters: MEMINFO_SLAB_RECLAIMABLE\n      meminfo_counters: MEMINFO_SLAB_UNRECLAIMABLE\n      meminfo_counters: MEMINFO_SWAP_CACHED\n      meminfo_counters: MEMINFO_SWAP_FREE\n      meminfo_counters: MEMINFO_SWAP_TOTAL\n      meminfo_counters: MEMINFO_UNEVICTABLE\n      meminfo_counters: MEMINFO_VMALLOC_CHUNK\n      meminfo_counters: MEMINFO_VMALLOC_TOTAL\n      meminfo_counters: MEMINFO_VMALLOC_USED\n      meminfo_counters: MEMINFO_WRITEBACK\n      stat_period_ms: 1000\n      stat_counters: STAT_CPU_TIMES\n      stat_counters: STAT_FORK_COUNT\n    }\n    }\n}\n";
            } else {
                baseConfig = "buffers {\n  size_kb: 522240\n  fill_policy: RING_BUFFER\n}\nbuffers {\n  size_kb: 2048\n  fill_policy: RING_BUFFER\n}\ndata_sources: {\n  config {\n    name: \"android.gpu.memory\"\n  }\n}\ndata_sources: {\n  config {\n    name: \"linux.process_stats\"\n    target_buffer: 1\n    process_stats_config {\n      scan_all_processes_on_start: true\n    }\n  }\n}\ndata_sources: {\n  config {\n    name: \"linux.sys_stats\"\n    sys_stats_config {\n      stat_period_ms: 1000\n      stat_counters: STAT_CPU_TIMES\n      stat_counters: STAT_FORK_COUNT\n    }\n  }\n}\ndata_sources: {\n  config {\n    name: \"android.surfaceflinger.frametimeline\"\n  }\n}\n";
            }
            // The android.log source comes first when requested. The last two literals open a
            // linux.ftrace data source and its ftrace_config, and their braces stay open until the
            // fixed suffix added at the end closes them.
            String traceConfig = FilePathUtil.concat(arg.indexOf("log") != -1
                    ? FilePathUtil.concat(baseConfig,
                    "data_sources: {\n  config {\n    name: \"android.log\"\n    android_log_config {\n      }\n  }\n}\n")
                    : baseConfig, "data_sources: {\n  config {\n", "    name: \"linux.ftrace\"\n    ftrace_config {\n");
            // Without "ftrace" in the argument, the ftrace_config block is still emitted, but it
            // lists no ftrace_events.
            if (arg.indexOf("ftrace") != -1) {
                traceConfig = FilePathUtil.concat(traceConfig,
                        "      ftrace_events: \"sched/sched_switch\"\n      ftrace_events: \"power/suspend_resume\"\n      ftrace_events: \"sched/sched_wakeup\"\n      ftrace_events: \"sched/sched_wakeup_new\"\n      ftrace_events: \"sched/sched_waking\"\n      ftrace_events: \"power/cpu_frequency\"\n      ftrace_events: \"power/cpu_idle\"\n      ftrace_events: \"power/gpu_frequency\"\n      ftrace_events: \"gpu_mem/gpu_mem_total\"\n      ftrace_events: \"raw_syscalls/sys_enter\"\n      ftrace_events: \"raw_syscalls/sys_exit\"\n      ftrace_events: \"sched/sched_process_exit\"\n      ftrace_events: \"sched/sched_process_free\"\n      ftrace_events: \"task/task_newtask\"\n      ftrace_events: \"task/task_rename\"\n      ftrace_events: \"regulator/regulator_set_voltage\"\n      ftrace_events: \"regulator/regulator_set_voltage_complete\"\n      ftrace_events: \"power/clock_enable\"\n      ftrace_events: \"power/clock_disable\"\n      ftrace_events: \"power/clock_set_rate\"\n      ftrace_events: \"mm_event/mm_event_record\"\n      ftrace_events: \"kmem/rss_stat\"\n      ftrace_events: \"ion/ion_stat\"\n      ftrace_events: \"dmabuf_heap/dma_heap_stat\"\n      ftrace_events: \"kmem/ion_heap_grow\"\n      ftrace_events: \"kmem/ion_heap_shrink\"\n      ftrace_events: \"lowmemorykiller/lowmemory_kill\"\n      ftrace_events: \"oom/oom_score_adj_update\"\n      ftrace_events: \"ftrace/print\"\n");
            }
            // atrace categories go into the same ftrace_config. The fixed suffix closes the open
            // blocks and sets global options, such as a duration_ms of 43200000 (12 hours),
            // writing into a file and notifying traceur.
            traceConfig = (arg.indexOf("atrace") != -1
                    ? FilePathUtil.concat(traceConfig,
                    "      atrace_categories: \"camera\"\n      atrace_categories: \"ss\"\n      atrace_categories: \"rs\"\n      atrace_categories: \"am\"\n      atrace_categories: \"wm\"\n      atrace_categories: \"pm\"\n      atrace_categories: \"sm\"\n      atrace_categories: \"dalvik\"\n      atrace_categories: \"res\"\n      atrace_categories: \"memory\"\n      atrace_categories: \"gfx\"\n      atrace_categories: \"input\"\n      atrace_categories: \"view\"\n      atrace_categories: \"audio\"\n      atrace_categories: \"hal\"\n      atrace_categories: \"power\"\n      atrace_categories: \"sched\"\n      atrace_categories: \"freq\"\n      atrace_categories: \"aidl\"\n      atrace_categories: \"idle\"\n      atrace_categories: \"binder_driver\"\n      atrace_categories: \"binder_lock\"\n      atrace_categories: \"thermal\"\n      atrace_categories: \"bionic\"\n")
                    : traceConfig)
                    + "      symbolize_ksyms: true\n      atrace_apps: \"*\"\n      compact_sched {\n        enabled: true\n      }\n    buffer_size_kb: 65536\n    drain_period_ms: 1000\n    }\n  }\n}\nenable_extra_guardrails: false\nstatsd_metadata {\n}\nduration_ms: 43200000\nwrite_into_file: true\nnotify_traceur: true\nmax_file_size_bytes: 30960000000\nfile_write_period_ms: 1000\nflush_period_ms: 30000\nincremental_state_config {\n  clear_period_ms: 5000\n}\n";
            // mkdirs returns false when the folder already exists, so the success log appears only
            // on the first run; a failed creation is not caught here and only shows up as the
            // write error below.
            if (new File("sdcard/perfetto_data").mkdirs()) {
                Log.d("CatchLog_TraceUtils", "create folder sdcard/perfetto_data success!");
            }
            // The generated config is saved under the hidden name. A later startTrace call finds
            // that file and reuses it without rebuilding, so keywords passed in a different arg
            // are then ignored.
            File hiddenPerfettoConfigFile = new File(perfettoConfigPath);
            byte[] traceConfigBytes = traceConfig.getBytes();
            OutputStream outputStream = null;
            try {
                // Write errors are only printed, and perfetto is still launched below with
                // whatever config file exists.
                outputStream = new FileOutputStream(hiddenPerfettoConfigFile);
                outputStream.write(traceConfigBytes, 0, traceConfigBytes.length);
            } catch (Exception e) {
                System.out.println(e.toString());
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e3) {
                        System.out.println(e3.toString());
                    }
                }
            }
            Log.d("CatchLog_TraceUtils", "write traceConfig to file " + perfettoConfigPath);
            try {
                proc = Runtime.getRuntime().exec("perfetto --detach=traceur --txt -c " + perfettoConfigPath + " -o data/local/traces/trace_file.perfetto-trace");
                Log.d("CatchLog_TraceUtils", "start perfetto!");
                proc.waitFor();
            } catch (Exception e2) {
                throw new RuntimeException(e2);
            }
        }
    }

    public static boolean stopTrace() {
        int isDetachedCode;
        try {
            // Exit code 0 means a detached traceur session exists and 2 means there is none. The
            // RuntimeException thrown for any other code is caught by the outer catch and wrapped
            // once more.
            int exitValue = Runtime.getRuntime().exec("perfetto --is_detached=traceur").waitFor();
            if (exitValue == 0) {
                isDetachedCode = 1;
            } else if (exitValue == 2) {
                isDetachedCode = 0;
            } else {
                throw new RuntimeException("Perfetto error: " + exitValue);
            }
        } catch (Exception e2) {
            throw new RuntimeException(e2);
        }
        // With no session, stopping and copying are skipped but true is still returned, so the
        // result does not say whether a trace was saved.
        if (isDetachedCode != 0) {
            try {
                Process proc = Runtime.getRuntime().exec("perfetto --stop --attach=traceur");
                Log.d("CatchLog_TraceUtils", "stop perfetto!");
                proc.waitFor();
                // The copy starts only after the stop command has finished. The stamp holds month,
                // day and time but no year, so two traces stopped in the same second share a file
                // name.
                Runtime.getRuntime().exec("cp data/local/traces/trace_file.perfetto-trace sdcard/perfetto_data/trace_file-" + new SimpleDateFormat("MMdd-HHmmss").format(Calendar.getInstance().getTime()) + ".perfetto-trace").waitFor();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }
}
