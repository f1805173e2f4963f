/*
 * Handles secret-code intents, choosing an action by the host of the data URI. One host opens a
 * camera log page: the dump page on a development ROM, the check page otherwise. Another toggles a
 * vendor camera log property on a background thread. A third drives a bug-report lifecycle: it
 * looks up two vendor binder services, updates the shared lifecycle state and the log buffer size,
 * queues copy or cleanup tasks on a one-thread executor, and sends "flag  lifeCycle" to whichever
 * services were found. The executor is built on every call and shut down at the end.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.Toast;

import com.alravio.catchlog.R;
import com.alravio.catchlog.camera.ui.CamLogDumpActivity;
import com.alravio.catchlog.camera.ui.CameraCheckActivity;
import com.alravio.catchlog.handle.BaseCodeHandler;
import com.alravio.catchlog.manager.ThreadManager;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;

public class CameraCodeHandler extends BaseCodeHandler {
    /**
     * Holds the camera log-entry property as last read by toggleCameraLog. It is overwritten on
     * each toggle.
     */
    public String logEntryValue;

    @Override
    public void handle(Context context, Intent intent) {
        // Requires a data URI; an intent without one throws NullPointerException here.
        String host = intent.getData().getHost();
        // One worker with a queue bounded at 100, so the copy and delete tasks run in the order
        // they are submitted. It is built before the host check, so every path reaches the
        // shutdown at the end.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingDeque(100));
        if ("96564".equals(host)) {
            Logger.info("CameraCodeHandler", "catchCameraDumpActivity");
            if (RomUtils.isDevelopmentRom()) {
                Intent dumpIntent = new Intent(context, CamLogDumpActivity.class);
                dumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dumpIntent);
            } else {
                Intent checkIntent = new Intent(context, CameraCheckActivity.class);
                checkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(checkIntent);
                Log.d("CameraCodeHandler", "current rom is not Development, so do not display camera catch log page");
            }
        } else if ("126126".equals(host)) {
            // The toggle is posted to the background handler, so handle returns without waiting
            // for the property writes and the toast.
            ThreadManager.getBgThreadHandler().post(() -> toggleCameraLog(context));
        } else if ("999999".equals(host)) {
            String action = intent.getStringExtra("extra_action");
            String caller = intent.getStringExtra("extra_caller");
            // Both services are resolved the same way. If the binder offers an in-process
            // interface it is used; otherwise the remote binder is wrapped in a proxy. A missing
            // service leaves the reference null and is only logged.
            IBinder intentAwareBinder = ServiceManager.getService("vendor.xiaomi.hardware.aidl.intentaware.IIntentAwareService/default");
            IMiviMessageService miviService = null;
            IIntentAwareService intentAwareService;
            if (intentAwareBinder != null) {
                IInterface localInterface = intentAwareBinder.queryLocalInterface(IIntentAwareService.DESCRIPTOR);
                if (localInterface != null && localInterface instanceof IIntentAwareService) {
                    intentAwareService = (IIntentAwareService) localInterface;
                } else {
                    intentAwareService = new IIntentAwareService.Stub.Proxy(intentAwareBinder);
                }
            } else {
                Logger.info("CamBugreportLog", "[Bugreportlog] DEBUG mioverlap binder is NULL");
                intentAwareService = null;
            }
            IBinder miviBinder = ServiceManager.getService("vendor.xiaomi.hardware.camera.mivimessage.IService/default");
            if (miviBinder != null) {
                IInterface localInterface = miviBinder.queryLocalInterface("vendor.xiaomi.hardware.camera.mivimessage.IService");
                if (localInterface != null && localInterface instanceof IMiviMessageService) {
                    miviService = (IMiviMessageService) localInterface;
                } else {
                    miviService = new IMiviMessageService.Stub.Proxy(miviBinder);
                }
            } else {
                Logger.info("CamBugreportLog", "[Bugreportlog] DEBUG mivi binder is NULL");
            }
            // A missing flag extra defaults to 0. A negative flag sets configState to -1 and skips
            // everything, 0 only logs a hint, and only a positive flag reaches the caller check.
            int flag = intent.getIntExtra("extra_flag", 0);
            int configState;
            if (flag < 0) {
                Logger.info("CamBugreportLog", "[Bugreportlog] configtagid is error or no configuration");
                configState = -1;
            } else {
                configState = 0;
            }
            if (configState >= 0) {
                if (flag > 0) {
                    // Only these two callers can change state. Any other caller leaves both the
                    // lifecycle and the services untouched.
                    if ("miuibugreport".equals(caller) || "internaltest".equals(caller)) {
                        if ("start".equals(action)) {
                            // lifeCycle codes used below: 1 start, 3 cancel, 2 stop, 4 complete, 5
                            // dump. An unrecognised action keeps the previous value but still
                            // sends the message.
                            CamBugreportState.lifeCycle = 1;
                            // The current buffer size is saved under init_log_size before it is
                            // raised. commit writes synchronously, so the saved value is stored
                            // before the property changes.
                            String initLogSize = SystemProperties.get("persist.logd.size", "262144");
                            SharedPreferences.Editor editor = context.getSharedPreferences("catch_log", Context.MODE_PRIVATE).edit();
                            editor.putString("init_log_size", initLogSize);
                            editor.commit();
                            String currentLogSize = SystemProperties.get("persist.logd.size", "262144");
                            String maxLogSize;
                            // Low-RAM devices get 1 MiB and others 8 MiB. The property is
                            // rewritten, and logd-reinit started, only when the size differs, so
                            // an already-maxed buffer causes no restart.
                            if ("true".equals(SystemProperties.get("ro.config.low_ram", ""))) {
                                maxLogSize = "1048576";
                            } else {
                                maxLogSize = "8388608";
                            }
                            if (!currentLogSize.equals(maxLogSize)) {
                                Logger.debug("CatchLogUtils", "set log size to max: " + maxLogSize);
                                SystemProperties.set("persist.logd.size", maxLogSize);
                                SystemProperties.set("ctl.start", "logd-reinit");
                            }
                            Logger.info("CamBugreportLog", "[Bugreportlog] start");
                        } else if ("cancel".equals(action)) {
                            CamBugreportState.lifeCycle = 3;
                            BugreportHelper.restoreLogSize(context);
                            Logger.info("CamBugreportLog", "[Bugreportlog] cancel");
                        } else if ("stop".equals(action)) {
                            CamBugreportState.lifeCycle = 2;
                            Logger.info("CamBugreportLog", "[Bugreportlog] copy start");
                            // execute only queues the copy; the log lines that follow run before
                            // it finishes.
                            executor.execute(CameraCodeTask.COPY_CAMERA_LOGS);
                            Logger.info("CamBugreportLog", "[Bugreportlog] copy exit");
                            Logger.info("CamBugreportLog", "[Bugreportlog] stop");
                        } else if ("complete".equals(action)) {
                            CamBugreportState.lifeCycle = 4;
                            BugreportHelper.restoreLogSize(context);
                            Logger.info("CamBugreportLog", "[Bugreportlog] clear encrypt start");
                            executor.execute(CameraCodeTask.DELETE_ENCRYPT_INFO);
                            Logger.info("CamBugreportLog", "[Bugreportlog] clear encrypt exit");
                            Logger.info("CamBugreportLog", "[Bugreportlog] complete");
                        } else if ("dump".equals(action)) {
                            CamBugreportState.lifeCycle = 5;
                            Logger.info("CamBugreportLog", "[Bugreportlog] DUMP");
                        }
                        // The message is the flag, two spaces, then lifeCycle. For example, flag 7
                        // after stop gives "7  2".
                        String message = flag + "  " + CamBugreportState.lifeCycle;
                        Logger.info("CamBugreportLog", "[Bugreportlog] camBugTagId AND lifeCycle" + message);
                        // Both services get the same message. One catch covers both calls, so an
                        // exception from the first skips the second.
                        try {
                            if (intentAwareService != null) {
                                intentAwareService.setMessage(10002, message);
                                Logger.info("CamBugreportLog", "[Bugreportlog] DEBUG mioverlap to set message");
                            }
                            if (miviService != null) {
                                miviService.setMessage(1, message);
                                Logger.info("CamBugreportLog", "[Bugreportlog] DEBUG MIVI to set message");
                            }
                            if (intentAwareService == null && miviService == null) {
                                Logger.info("CamBugreportLog", "[Bugreportlog] ServiceApi is null,it cant support catchlog");
                            }
                        } catch (Exception e) {
                            Logger.info("CamBugreportLog", "[Bugreportlog] setMessage ERROR!");
                        }
                    }
                } else {
                    Logger.info("CamBugreportLog", "[Bugreportlog] pls connect system owner to check this tagid");
                }
            }
        }
        // Lets queued tasks finish on the worker but rejects any new submission.
        executor.shutdown();
    }

    /**
     * Loads a class from a platform APK with a DexClassLoader and calls its UrlCheck method by
     * reflection, passing urlName and returning the String array it gives. The integer read first
     * decides which APK path is used. Any failure while loading or invoking is printed and returns
     * a one-element array holding an empty string.
     */
    public final String[] checkUrlPermission(Context ctx, Class clazz, String urlName) {
        int apiLevel = SystemProperties.getInt("ro.build.version.release", 0);
        try {
            if (apiLevel >= 13) {
                // Optimized dex output goes to the app-private Apk directory. The parent loader is
                // clazz's loader, so the loaded class can resolve classes through it.
                DexClassLoader dexClassLoader = new DexClassLoader("/product/app/MiuiCit/MiuiCit.apk", ctx.getDir("Apk", Context.MODE_PRIVATE).getAbsolutePath(), null, clazz.getClassLoader());
                Class<?> urlPermissionCheckClass = dexClassLoader.loadClass("com.miui.cit.UrlPermissionCheck");
                return (String[]) urlPermissionCheckClass.getDeclaredMethod("UrlCheck", String.class).invoke(urlPermissionCheckClass.newInstance(), urlName);
            }
            DexClassLoader dexClassLoader2 = new DexClassLoader("/system/app/Cit/Cit.apk", ctx.getDir("Apk", Context.MODE_PRIVATE).getAbsolutePath(), null, clazz.getClassLoader());
            Class<?> urlPermissionCheckClass2 = dexClassLoader2.loadClass("com.miui.cit.UrlPermissionCheck");
            return (String[]) urlPermissionCheckClass2.getDeclaredMethod("UrlCheck", String.class).invoke(urlPermissionCheckClass2.newInstance(), urlName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[]{""};
    }

    /**
     * Calls close by reflection, so any client type with a public no-argument close works. Any
     * reflection failure is rethrown as a RuntimeException with the original as its cause.
     */
    public final void closeHttpClient(HttpClient httpClient) {
        try {
            Method method = httpClient.getClass().getMethod("close", new Class[0]);
            method.invoke(httpClient, new Object[0]);
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Flips the property between "1" and "0" and shows a toast with the matching string. Any value
     * other than "1", including empty or unset, becomes "1".
     */
    public final void toggleCameraLog(Context context) {
        String message;
        this.logEntryValue = SystemProperties.get("persist.vendor.camera.logentry", "");
        if (!this.logEntryValue.equals("1")) {
            SystemProperties.set("persist.vendor.camera.logentry", "1");
            message = context.getResources().getString(R.string.camera_log_closed);
            Log.v("CameraCodeHandler", "Close log");
        } else {
            message = null;
        }
        // This reads the field saved before the first branch, not the property just written, so
        // exactly one of the two branches runs on each call.
        if (this.logEntryValue.equals("1")) {
            SystemProperties.set("persist.vendor.camera.logentry", "0");
            message = context.getResources().getString(R.string.camera_log_resumed);
            Log.v("CameraCodeHandler", "Resume log");
        }
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        // Logs the property value as read back after the write.
        Log.i("CameraCodeHandler", new StringBuilder(" ").append(SystemProperties.get("persist.vendor.camera.logentry", "")).toString());
    }

    /**
     * isResume true writes status 1 to the last module and false writes 0. This happens before
     * killCameraService is called.
     */
    @Override // com.alravio.catchlog.handle.BaseCodeHandler
    public void disableLog(Context context, boolean isResume) {
        Logger.debug("CameraCodeHandler", "disableLog: " + isResume);
        ModuleManager.getInstance().getLastModule().setLogStatus(!isResume ? 0 : 1);
        ModuleManager.getInstance().killCameraService(context);
    }
}
