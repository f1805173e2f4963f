package com.alravio.catchlog.handlers3;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import unnamed.LogCollector;

/**
 * Stands in for the phone's storage where the app makes its log folders
 * (LogCollector.mkdirsWithPermissions): records the folder instead of making it on this machine,
 * whose file system is not the phone's (the tests run as root, so /sdcard would be created).
 */
@Implements(value = LogCollector.class, isInAndroidSdk = false)
public class PhoneStorage {
    static final List<String> made = new CopyOnWriteArrayList<>();

    @Implementation
    protected static boolean mkdirsWithPermissions(File f, int perm, int uid, int gid) {
        made.add(f.getPath());
        return true;
    }
}
