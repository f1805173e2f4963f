/*
 * Runs offline log maintenance on a dedicated background thread. The manager starts a
 * HandlerThread and a handler bound to its looper. A message with what 1001 deletes three log
 * folders. A message with what 1002 moves or copies two log folders into the shared-storage
 * offline log folder and then writes two kernel log dumps. The handler holds the context and
 * manager only weakly and skips work once either is gone, and results reach the user as toasts.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import com.alravio.catchlog.CitApplication;
import com.alravio.catchlog.kernel.BlackBoxUtils;
import com.alravio.catchlog.stability.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class OfflineLogManager {
    public final WeakReference<Context> contextRef;
    public HandlerThread workerThread;
    public Handler handler;

    public OfflineLogManager(Context context) {
        // The application context is stored instead of the caller's, so an activity passed in is
        // not kept alive by the manager.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.workerThread = new HandlerThread("offline_log_thread");
        this.workerThread.start();
        // The thread is started before its looper is read, so handleMessage runs on the worker
        // thread rather than the caller's.
        this.handler = new OfflineLogHandler(workerThread.getLooper(), contextRef.get(), this);
    }

    public static class OfflineLogHandler extends Handler {
        public final WeakReference<Context> contextRef;
        public final WeakReference<OfflineLogManager> managerRef;

        public OfflineLogHandler(Looper looper, Context context, OfflineLogManager manager) {
            super(looper);
            this.contextRef = new WeakReference<>(context);
            this.managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            OfflineLogManager manager = managerRef.get();
            // Messages are dropped when the context or manager has been collected, or when the
            // context is a destroyed activity.
            if (context == null || manager == null || (context instanceof Activity && ((Activity) context).isDestroyed())) {
                return;
            }

            switch (msg.what) {
                // Delete the stability logs
                case 1001:
                    File miuiLogDir = new File("/data/miuilog");
                    File localLogDir = new File("/data/local/log");
                    File offlineLogDir = new File("/sdcard/Xiaomi/offlinelog");
                    try {
                        // The && chain stops at the first delete that returns false, which leaves
                        // later folders untouched and shows no toast. Only an IOException shows
                        // the failure toast.
                        if (FileUtils.delete(miuiLogDir) && FileUtils.delete(localLogDir) && FileUtils.delete(offlineLogDir)) {
                            Toast.makeText(CitApplication.getApp(), CitApplication.getApp().getString(com.alravio.catchlog.R.string.offline_logs_stability_delete_success_toast), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        Log.e("m1", "delete stability log fail");
                        ToastUtils.showToast(com.alravio.catchlog.R.string.offline_logs_stability_delete_failed_toast, CitApplication.getApp(), Toast.LENGTH_SHORT);
                    }
                    break;
                // Copy the logs to the shared storage and dump the kernel logs
                case 1002:
                    manager.copyLogDir("/data/miuilog", "/sdcard/Xiaomi/offlinelog/miuilog", true);
                    manager.copyLogDir("/data/local/log", "/sdcard/Xiaomi/offlinelog/local", false);
                    // Both dumps run after the folders are handled: first the 100s stream dump,
                    // then the runtime dump, each to its own file.
                    manager.dumpKernelLog(true);
                    manager.dumpKernelLog(false);
                    break;
            }
        }
    }

    /**
     * Deletes the destination first so that it holds only this run's data, then moves or copies
     * the source there depending on isMove. A false result from moveDir or copyDir ends without a
     * toast; only an IOException shows the failure toast.
     */
    public final void copyLogDir(String sourcePath, String destPath, boolean isMove) {
        File sourceDir = new File(sourcePath);
        File destDir = new File(destPath);
        try {
            FileUtils.delete(destDir);
            if (isMove) {
                boolean success = FileUtils.moveDir(sourceDir, destDir);
                if (success) {
                    Toast.makeText(CitApplication.getApp(), CitApplication.getApp().getString(com.alravio.catchlog.R.string.offline_logs_copy_success_toast), Toast.LENGTH_SHORT).show();
                }
            } else {
                boolean success = FileUtils.copyDir(sourceDir, destDir);
                if (success) {
                    Toast.makeText(CitApplication.getApp(), CitApplication.getApp().getString(com.alravio.catchlog.R.string.offline_logs_copy_success_toast), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (IOException e) {
            ToastUtils.showToast(com.alravio.catchlog.R.string.offline_logs_copy_fail_toast, CitApplication.getApp(), Toast.LENGTH_SHORT);

        }
    }

    /**
     * Writes a kernel log into the debug_log folder. When dump100sLog is true it writes
     * 100s_dmesg.txt using the stream call; otherwise it writes dmesg.txt using the runtime call.
     */
    public final void dumpKernelLog(boolean dump100sLog) {
        IBlackboxService blackboxService;
        File dmesgFile;
        try {
            blackboxService = BlackBoxUtils.getService();
            dmesgFile = new File(Environment.getExternalStorageDirectory().getPath() + "/Xiaomi/offlinelog/debug_log/" + (dump100sLog ? "100s_dmesg.txt" : "dmesg.txt"));
            // The folder is created before the file is opened, so the open does not fail on a
            // missing parent. A failure in the service lookup or this setup returns early with
            // only a stack trace and no toast.
            new File(Environment.getExternalStorageDirectory(), "/Xiaomi/offlinelog/debug_log/").mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // An earlier dump is emptied first. try-with-resources closes the descriptor after the
        // service call, whether or not it throws.
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(dmesgFile, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE)) {
            if (dump100sLog) {
                blackboxService.getStreamLogByPfd("KernelMagicNum", (byte) 5, 0, pfd);
            } else {
                blackboxService.getRuntimeLog("KernelMagicNum", 0, pfd);
            }
        } catch (Exception e) {
            // The toast has its own try, so a failure while reporting cannot escape the worker
            // thread's handler.
            try {
                Toast.makeText(CitApplication.getApp(), CitApplication.getApp().getString(com.alravio.catchlog.R.string.offline_logs_kernel_dump_fail_toast), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }
}
