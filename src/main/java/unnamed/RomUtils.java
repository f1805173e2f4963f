package unnamed;

import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * A development ROM is any build that is not a stable one, as KernelDebugCodeHandler (326263)
 * tells them apart: a stable build is a "user" build whose OS (or, without one, V) version matches
 * the release pattern and does not end in "DEV".
 */
public final class RomUtils {
    public static boolean isDevelopmentRom() {
        String version = SystemProperties.get("ro.mi.os.version.incremental", "");
        String regex = "^OS(\\d+.)+([A-Z]+\\d{0,}.?)+(\\d+.?){0,}$";
        if (TextUtils.isEmpty(version)) {
            version = Build.VERSION.INCREMENTAL;
            regex = "^V(\\d+.)+([A-Z]+\\d{0,}.?)+(\\d+.?){0,}$";
        }
        return !"user".equals(Build.TYPE) || TextUtils.isEmpty(version) || !version.matches(regex) || version.endsWith("DEV");
    }
}
