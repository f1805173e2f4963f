package com.alravio.catchlog;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import unnamed.LogCollector;

/**
 * Test side: the phone's storage where the app makes its log folders and copies logs with
 * java.io (LogCollector): records them as "path" or "from -> to" instead, since this machine's
 * file system is not the phone's and the tests run as root (/sdcard, /data would appear on it).
 * A test class takes it with @Config(instrumentedPackages = "unnamed.LogCollector", shadows = ...).
 */
@Implements(value = LogCollector.class, isInAndroidSdk = false)
public class PhoneStorage {
    public static final List<String> made = new CopyOnWriteArrayList<>();

    @Implementation
    protected static boolean mkdirsWithPermissions(File f, int perm, int uid, int gid) {
        made.add(f.getPath());
        return true;
    }

    @Implementation
    protected static void copyDir(File from, String to) {
        made.add(from + " -> " + to);
    }
}
