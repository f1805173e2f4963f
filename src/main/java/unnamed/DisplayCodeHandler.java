/*
 * Handles a display-log secret-code intent by toggling the time floating window and the
 * SurfaceFlinger fps display, and by starting or stopping offline display logging according to the
 * platform flags. With the config's hasAction set, the intent's extra_action ("start", "stop" or
 * "cancel") drives each step, and results are sent back through BugreportHelper. Without it, the
 * logging state read at entry is simply flipped. floatingWindowState, captured on start, decides
 * whether stop and cancel turn the window off, so start should come first on the same instance. A
 * toast activity reports the outcome.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.alravio.catchlog.activity.CitForToastActivity;
import com.alravio.catchlog.handle.BaseCodeHandler;
import com.alravio.catchlog.manager.ThreadManager;

import java.io.File;

public class DisplayCodeHandler extends BaseCodeHandler {
    /**
     * Window setting value seen at the last start. 0 means this handler turned the window on and
     * will turn it off again. The default is also 0, so a stop without a prior start still writes
     * 0.
     */
    public int floatingWindowState = 0;

    /**
     * Writes value to the floating-window system setting that start reads and that stop and cancel
     * reset.
     */
    public final void setFloatingWindow(Context context, int value) {
        Settings.System.putInt(
                context.getContentResolver(),
                "miui_time_floating_window",
                value);
    }

    /**
     * Sends the value as the only int after the composer interface token, with no reply parcel.
     * Callers pass 1 to show fps and 0 to hide it. If the service lookup returns null, nothing is
     * sent.
     */
    public final void notifySurfaceFlingerFps(int value) {
        final IBinder flinger = ServiceManager.getService("SurfaceFlinger");
        if (flinger != null) {
            final Parcel data = Parcel.obtain();
            data.writeInterfaceToken("android.ui.ISurfaceComposer");
            data.writeInt(value);
            try {
                // 1034: code for notifying SurfaceFlinger to show fps
                flinger.transact(1034, data, null, 0);
            } catch (RemoteException ex) {
                Log.d("DisplayCodeHandler", "Failed to notify show fps to SurfaceFlinger", ex);
            } finally {
                data.recycle();
            }
        }
    }

    @Override
    public void handle(Context context, Intent intent) {

        Log.d("DisplayCodeHandler", "MLOG_MAGIC_NUMBER_DISPLAY");
        File displayLogDir = new File("/sdcard/MIUI/debug_log/Display/");
        // mkdirs returns false both on failure and when the directory already exists, so this log
        // line cannot tell the two apart.
        if (displayLogDir.mkdirs()) {
            Logger.log("DisplayCodeHandler", "目录创建成功");
        } else {
            Logger.log("DisplayCodeHandler", "目录创建失败或目录已存在");
        }
        Uri uri = intent.getData();
        // The secret code is the data URI's host and is passed along with every result. An intent
        // without data throws here.
        String secretCode = uri.getHost();

        String action;
        Intent toastIntent = IntentFactory.create("android.intent.action.MAIN", context, CitForToastActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
        
        Logger.log("DisplayCodeHandler", "catchDisplayLog");
        String DEBUG_OFFLINE_LOG_ENABLE = "debug.offline_log.enable";
        // Logging counts as active when this property is "true" or the MB property is "1". Both
        // are read once, before any branch changes them, so every branch decides on the state seen
        // at entry.
        String debugOfflineEnable = SystemProperties.get(DEBUG_OFFLINE_LOG_ENABLE, "false");
        String MB_RUNNING = "vendor.MB.running";
        String mbRunning = SystemProperties.get(MB_RUNNING, "Unknow");
        AppConfig configInfo = AppConfig.Holder.INSTANCE;
        // On the configured path the action extra chooses the work. A missing or unknown action
        // does nothing except reach the toast step.
        if (configInfo.hasAction) {
            action = intent.getStringExtra("extra_action");
            Logger.log("DisplayCodeHandler", action);
            // Both flags default to true, so a caller must send false explicitly to skip the toast
            // or the secret-code broadcast.
            boolean isToast = intent.getBooleanExtra("extra_is_toast", true);
            boolean isCatch284 = intent.getBooleanExtra("extra_is_catch_284", true);

            if ("start".equals(action)) {
                // Records whether the window was already on, so a window the user had open is left
                // on later.
                this.floatingWindowState = Settings.System.getInt(context.getContentResolver(), "miui_time_floating_window", 0);
                if (this.floatingWindowState == 0) {
                    this.setFloatingWindow(context, 1);
                }

                this.notifySurfaceFlingerFps(1);
                // Start work happens only when logging is not yet active. Otherwise success is
                // reported at once and no properties are touched.
                if (!TextUtils.equals(debugOfflineEnable, "true") && !TextUtils.equals(mbRunning, "1")) {
                    toastIntent.putExtra("extra", "save display log start");
                    if (BugreportHelper.isQualcomm || BugreportHelper.isOPlatform) {
                        boolean success = false;
                        SystemProperties.set(DEBUG_OFFLINE_LOG_ENABLE, "true");
                        long startTime = System.currentTimeMillis();

                        // Wait up to one second for the property to take effect
                        while (true) {
                            // For example, if the property reads "true" after 300 ms, success
                            // becomes true and the result is sent then. If it never does, the loop
                            // ends at 1000 ms with success false.
                            if (System.currentTimeMillis() - startTime < 1000L) {
                                if (!TextUtils.equals(SystemProperties.get(DEBUG_OFFLINE_LOG_ENABLE, "false"), "true")) {
                                    continue;
                                }

                                success = true;
                            }

                            Logger.logFlag("request message: ", success, "DisplayCodeHandler");
                            BugreportHelper.sendResultToBugReport(context, success, action, secretCode);
                            break;
                        }
                    } else if (BugreportHelper.isMediaTek) {
                        // The MediaTek branch sends an adb start command, then queues modem task
                        // code 0 on the background thread handler.
                        BugreportHelper.sendAdbCommand(context, "start", 1);
                        ModemLogScheduler.postModemTask(context, action, secretCode, 0, ThreadManager.getBgThreadHandler());
                    } else {
                        Logger.log("DisplayCodeHandler", "unknown platform!!!!");
                    }
                } else {
                    BugreportHelper.sendResultToBugReport(context, true, action, secretCode);
                }
            }

            if ("stop".equals(action)) {
                if (this.floatingWindowState == 0) {
                    this.setFloatingWindow(context, 0);
                }
                this.notifySurfaceFlingerFps(0);
                // Stop acts only when logging was active at entry. The first platform branch
                // clears the property and reports success, while the second queues task code 1 on
                // a handler from HandlerProvider.
                if (TextUtils.equals(debugOfflineEnable, "true") || TextUtils.equals(mbRunning, "1")) {
                    toastIntent.putExtra("extra", "Finished save display log");
                    if (BugreportHelper.isQualcomm || BugreportHelper.isOPlatform) {
                        SystemProperties.set(DEBUG_OFFLINE_LOG_ENABLE, "false");
                        BugreportHelper.sendResultToBugReport(context, true, action, secretCode);
                    } else if (BugreportHelper.isMediaTek) {
                        ModemLogScheduler.postModemTask(context, action, secretCode, 1, HandlerProvider.get(context, "stop", 1, context));
                    } else {
                        Logger.log("DisplayCodeHandler", "unknown platform!!!!");
                    }
                }
                // This broadcast sits outside the active-state check, so it is sent even when
                // nothing was logging.
                if (isCatch284) {
                    BugreportHelper.sendSecretCodeBroadcast(context);
                }
            }

            if ("cancel".equals(action)) {
                if (this.floatingWindowState == 0) {
                    this.setFloatingWindow(context, 0);
                }

                this.notifySurfaceFlingerFps(0);
                // Cancel clears the same state as stop, but the first platform branch sends no
                // result, and the second uses task code 2.
                if (TextUtils.equals(debugOfflineEnable, "true") || TextUtils.equals(mbRunning, "1")) {
                    toastIntent.putExtra("extra", "Cancel save display log");
                    if (BugreportHelper.isQualcomm || BugreportHelper.isOPlatform) {
                        SystemProperties.set(DEBUG_OFFLINE_LOG_ENABLE, "false");
                    } else if (BugreportHelper.isMediaTek) {
                        ModemLogScheduler.postModemTask(context, action, secretCode, 2, HandlerProvider.get(context, "stop", 1, context));
                    } else {
                        Logger.log("DisplayCodeHandler", "unknown platform!!!!");
                    }
                }
            }
            // One toast covers the whole call. When no action matched, the intent carries no extra
            // text.
            if (isToast) {
                context.startActivity(toastIntent);
            }
        } else {
            // The unconfigured path toggles: inactive logging is started and active logging is
            // stopped, and no result is sent back.
            if (!TextUtils.equals(debugOfflineEnable, "true") && !TextUtils.equals(mbRunning, "1")) {
                Logger.log("DisplayCodeHandler", "MLOG_MAGIC_NUMBER_DISPLAY start");
                this.floatingWindowState = Settings.System.getInt(context.getContentResolver(), "miui_time_floating_window", 0);
                if (this.floatingWindowState == 0) {
                    this.setFloatingWindow(context, 1);
                }
                this.notifySurfaceFlingerFps(1);
                toastIntent.putExtra("extra", "save display log start");
                if (BugreportHelper.isQualcomm || BugreportHelper.isOPlatform) {
                    SystemProperties.set(DEBUG_OFFLINE_LOG_ENABLE, "true");
                } else if (BugreportHelper.isMediaTek) {
                    BugreportHelper.sendAdbCommand(context, "start", 1);
                } else {
                    Logger.log("DisplayCodeHandler", "unknown platform!!!!");
                }
            } else {
                Logger.log("DisplayCodeHandler", "MLOG_MAGIC_NUMBER_DISPLAY stop");
                if (this.floatingWindowState == 0) {
                    this.setFloatingWindow(context, 0);
                }
                this.notifySurfaceFlingerFps(0);
                toastIntent.putExtra("extra", "Finished save display log");

                if (BugreportHelper.isQualcomm || BugreportHelper.isOPlatform) {
                    SystemProperties.set(DEBUG_OFFLINE_LOG_ENABLE, "false");
                } else if (BugreportHelper.isMediaTek) {
                    HandlerProvider.get(context, "stop", 1, context)
                            .post(CameraCodeTask.STOP_MODEM_MB);
                } else {
                    Logger.log("DisplayCodeHandler", "unknown platform!!!!");
                }
            }
            // On this path the toast always shows, since there is no isToast flag.
            context.startActivity(toastIntent);
        }
    }

    /**
     * Left empty, so disable requests have no effect on this handler.
     */
    @Override
    public void disableLog(Context context, boolean enable) {
    }
}
