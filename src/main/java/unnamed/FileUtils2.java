package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils2 extends BaseHelper {
    public FileUtils2(int flagLevel) {
        super(flagLevel);
    }

    /**
     * Copies a file or a whole directory tree recursively. Returns false when the source does not
     * exist or a single file's copy fails.
     */
    public final boolean copy(File file, File target) throws IOException {
        int i = 0;
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            if (!target.exists()) {
                target.mkdirs();
            }
            // list() returns null on an I/O error. That case counts as success, leaving the
            // destination directory empty.
            String[] list = file.list();
            if (list == null) {
                return true;
            }
            int length = list.length;
            while (i < length) {
                String name = list[i];
                copy(new File(file, name), new File(target, name));
                i++;
            }
        } else {
            // I/O failures are printed and the copy reports failure
            try (InputStream fis = new FileInputStream(file);
                 OutputStream fos = new FileOutputStream(target)) {
                final byte[] buf = new byte[1024];
                int read;
                // Stops at end of stream (-1). A zero-length read also ends the loop.
                while ((read = fis.read(buf)) > 0) {
                    fos.write(buf, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false when the path does not exist. For a directory, the results of the recursive
     * calls are ignored and the result is whether the emptied directory itself was deleted.
     */
    public final boolean delete(File file) throws IOException {
        int i = 0;
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles == null) {
                return true;
            }
            int length = listFiles.length;
            while (i < length) {
                delete(listFiles[i]);
                i++;
            }
        }
        return file.delete();
    }
}
