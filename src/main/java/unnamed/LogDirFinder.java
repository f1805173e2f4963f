/*
 * Picks the most recently modified subfolder of a given folder, searching either the subfolders
 * whose names contain "_logs" or those whose names do not. Both methods gather the matching
 * subfolders, sort them newest first by modification time and return the first one's absolute
 * path. They return an empty string when the folder is not a directory or has no match.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LogDirFinder {
    public String findLatestLogsDir(String dirName) {
        List fileList = new ArrayList();
        File parentDir = new File(dirName);
        if (parentDir.isDirectory()) {
            for (File f : parentDir.listFiles()) {
                // Only folders count, so plain files with "_logs" in their names are skipped.
                if (f.isDirectory() && f.getName().contains("_logs")) {
                    fileList.add(f);
                }
            }
        }
        if (fileList.size() > 0) {
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Larger timestamps sort first. With a_logs at 100 and b_logs at 200, b_logs
                    // comes first and its path is returned. Equal times keep their listed order
                    // because Collections.sort is stable.
                    if (o1.lastModified() < o2.lastModified()) {
                        return 1;
                    } else if (o1.lastModified() == o2.lastModified()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            return ((File) fileList.get(0)).getAbsolutePath();
        }
        return "";
    }

    public String findLatestOtherDir(String dirName) {
        List fileList = new ArrayList();
        File parentDir = new File(dirName);
        if (parentDir.isDirectory()) {
            for (File f : parentDir.listFiles()) {
                // This is the exact complement of findLatestLogsDir's filter, so each subfolder
                // falls into only one of the two searches.
                if (f.isDirectory() && !f.getName().contains("_logs")) {
                    fileList.add(f);
                }
            }
        }
        if (fileList.size() > 0) {
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (o1.lastModified() < o2.lastModified()) {
                        return 1;
                    } else if (o1.lastModified() == o2.lastModified()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            return ((File) fileList.get(0)).getAbsolutePath();
        }
        return "";
    }
}
