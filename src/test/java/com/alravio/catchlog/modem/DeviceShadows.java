package com.alravio.catchlog.modem;

import android.os.SystemProperties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test side, named in this package's robolectric.properties: records what the screens ask of the device. */
public final class DeviceShadows {
    /** Init services, as "start name @ persist.logd.diag.location at that moment". */
    static final List<String> services = new CopyOnWriteArrayList<>();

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
