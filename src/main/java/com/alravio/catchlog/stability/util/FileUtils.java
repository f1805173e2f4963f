package com.alravio.catchlog.stability.util;

import java.io.File;
import java.io.IOException;

import unnamed.FileUtils2;

/**
 * Static file jobs of OfflineLogManager, over FileUtils2's recursive delete and copy.
 */
public final class FileUtils {
    private static final FileUtils2 FILES = new FileUtils2(0);

    private FileUtils() {
    }

    public static boolean delete(File file) throws IOException {
        return FILES.delete(file);
    }

    public static boolean copyDir(File src, File dest) throws IOException {
        return FILES.copy(src, dest);
    }

    /**
     * Copies, then deletes the source; false when the source does not exist.
     */
    public static boolean moveDir(File src, File dest) throws IOException {
        return FILES.copy(src, dest) && FILES.delete(src);
    }
}
