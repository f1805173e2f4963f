package com.alravio.catchlog.modem;

import android.os.SystemProperties;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import unnamed.LogCollector;

/** Test side, named in this package's robolectric.properties: records what the screens ask of the device. */
public final class DeviceShadows {
    /** Folders made and copies, as "path" or "from -> to". */
    static final List<String> dirs = new CopyOnWriteArrayList<>();
    /** Init services, as "start name @ persist.logd.diag.location at that moment". */
    static final List<String> services = new CopyOnWriteArrayList<>();

    /**
     * LogCollector makes device folders (/sdcard/..., /data/...) with java.io; tests run as root
     * here, so they would appear on this machine.
     */
    @Implements(LogCollector.class)
    public static class Dirs {
        @Implementation
        protected static boolean mkdirsWithPermissions(File f, int perm, int uid, int gid) {
            dirs.add(f.getPath());
            return true;
        }

        @Implementation
        protected static void copyDir(File from, String to) {
            dirs.add(from + " -> " + to);
        }
    }

    @Implements(className = "android.os.SystemService", isInAndroidSdk = false)
    public static class Services {
        @Implementation
        protected static void start(String name) {
            services.add("start " + name + " @ " + SystemProperties.get("persist.logd.diag.location"));
        }

        @Implementation
        protected static void stop(String name) {
            services.add("stop " + name);
        }
    }
}
