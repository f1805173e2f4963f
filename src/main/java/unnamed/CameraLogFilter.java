/*
 * Filename filter that accepts any name containing cameralog_encrypt_info anywhere in it; the
 * directory argument is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public final class CameraLogFilter implements FilenameFilter {

    public static final CameraLogFilter INSTANCE = new CameraLogFilter();

    @Override
    public final boolean accept(File file, String str) {
        return Pattern.matches(".*cameralog_encrypt_info.*", str);
    }
}
