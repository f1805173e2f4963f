package com.alravio.catchlog;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import unnamed.LogCollector;

/**
 * Test side: records the log folders the app makes and the logs it copies with java.io
 * (LogCollector), as "path" or "from -> to", and lets the app's own methods do the work. Their
 * absolute paths (/sdcard/..., /data/...) are made on this machine: Robolectric can't redirect java.io.
 * A test class takes it with @Config(instrumentedPackages = "unnamed.LogCollector", shadows = ...).
 */
@Implements(value = LogCollector.class, isInAndroidSdk = false)
public class PhoneStorage {
    public static final List<String> made = new CopyOnWriteArrayList<>();
    private static final ThreadLocal<Boolean> inside = ThreadLocal.withInitial(() -> false); // the methods recurse

    @Implementation
    protected static boolean mkdirsWithPermissions(File f, int perm, int uid, int gid) {
        return record(f.getPath(), () -> reflector(App.class).mkdirsWithPermissions(f, perm, uid, gid));
    }

    @Implementation
    protected static void copyDir(File from, String to) {
        record(from + " -> " + to, () -> {
            reflector(App.class).copyDir(from, to);
            return true;
        });
    }

    private static boolean record(String what, BooleanSupplier work) {
        if (inside.get()) return work.getAsBoolean();
        made.add(what);
        inside.set(true);
        try {
            return work.getAsBoolean();
        } finally {
            inside.set(false);
        }
    }

    /** The app's own LogCollector methods. */
    @ForType(LogCollector.class)
    interface App {
        @Static
        @Direct
        boolean mkdirsWithPermissions(File f, int perm, int uid, int gid);

        @Static
        @Direct
        void copyDir(File from, String to);
    }
}
