/*
 * Builds and shares one registry of eleven TouchStateController modules, created in a fixed order
 * in the constructor, and each typed getter reads its module by list position. The constructor's
 * order and the getter indexes must therefore change together. One lazily created shared instance
 * is reached through getInstance. The class also owns a one-thread executor and a timestamp
 * formatter, and it can broadcast a request to kill a set of camera provider processes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ModuleManager {
    /**
     * Position matters here: getters cast modules.get(n) to a concrete type, so reordering or
     * inserting an entry shifts indexes and causes a ClassCastException.
     */
    public List<TouchStateController> modules;
    /**
     * Formats times as a compact date and time stamp joined by an underscore.
     */
    public final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
    /**
     * Core and maximum size are both 1, so tasks run one at a time in submission order. At most
     * 100 may wait, and the 101st queued task is rejected by the default policy.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1,1,0L, TimeUnit.SECONDS,new LinkedBlockingDeque<>(100));
    public ModuleManager() {
        modules = new ArrayList<>();
        modules.add(new CameraLogProperties());
        modules.add(new CameraLogMaskProperties());
        modules.add(new CameraLogModule());
        modules.add(new SourceTableConfig());
        modules.add(new CamlogPropertyHandler());
        modules.add(new CameraLogConfig());
        modules.add(new CameraLogMaskModule());
        modules.add(new CameraLogMaskProps());
        modules.add(new CameraAlgoProperties());
        modules.add(new CameraLogMaskConfig());
        modules.add(new CameraPreviewLogProperties());
    }
    /**
     * Volatile is required for the double-checked locking below, so no thread sees a partly built
     * instance.
     */
    public static volatile ModuleManager instance;
    public static ModuleManager getInstance() {
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new ModuleManager();
                }
            }
        }
        return instance;
    }
    public void killCameraService(Context context){
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Intent intent = new Intent("com.android.camera.action.KILL_CAMERA_SERVICE");
        // The time extra is set two seconds ahead of now on the boot-relative clock, so an
        // elapsedRealtime of 10000 gives 12000.
        intent.putExtra("time", elapsedRealtime + 2000L);
        intent.putExtra("dump_backtrace",false);
        String[] processes = {
                "android.hardware.camera.provider@2.4-service",
                "android.hardware.camera.provider@2.4-service_64",
                "vendor.qti.camera.provider@2.7-service_64",
                "vendor.qti.camera.provider-service_64",
                "vendor.xring.camera.provider-service"
        };
        intent.putExtra("process_name", processes);
        context.sendBroadcast(intent);
    }
    public CameraLogProperties getCameraLogProperties() {
        return (CameraLogProperties) modules.get(0);
    }

    public SourceTableConfig getSourceTableConfig() {
        return (SourceTableConfig) modules.get(3);
    }

    /**
     * Despite the name, this returns index 9. CameraPreviewLogProperties at index 10 follows it.
     */
    public CameraLogMaskConfig getLastModule() {
        return (CameraLogMaskConfig) modules.get(9);
    }
    public CameraLogConfig getLogModule() {
        return (CameraLogConfig) modules.get(5);
    }

    public CamlogPropertyHandler getPropertyHandler() {
        return (CamlogPropertyHandler) modules.get(4);
    }

    public CameraPreviewLogProperties getPreviewLogProperties() {
        return (CameraPreviewLogProperties) modules.get(10);
    }
}
