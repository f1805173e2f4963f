/*
 * Wraps android.os.SystemProperties. get and set pass straight through, while read and write add
 * checks that throw the app's own exceptions.
 */
package unnamed;

import android.os.SystemProperties;
import android.text.TextUtils;

import com.alravio.catchlog.exception.ReadNullSysPropException;
import com.alravio.catchlog.exception.UpdateSysPropFailException;

/**
 * System property access. read throws when the property is empty; write throws when the value
 * read back differs from the one written.
 */
public final class SysPropAccess {

    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static void set(String key, String value) {
        SystemProperties.set(key, value);
    }

    /**
     * A missing or empty property throws before LogCollector.parseAs turns the text into cls.
     */
    public static <T> T read(String key, Class<T> cls) throws ReadNullSysPropException {
        String value = SystemProperties.get(key);
        if (TextUtils.isEmpty(value)) {
            throw new ReadNullSysPropException("empty system property: " + key);
        }
        return LogCollector.parseAs(value, cls);
    }

    /**
     * The value is read back right after setting. If it differs, for example because the old value
     * remains, this throws, so a caller never goes on with a value that did not take.
     */
    public static void write(String key, String value) throws UpdateSysPropFailException {
        SystemProperties.set(key, value);
        if (!TextUtils.equals(value, SystemProperties.get(key))) {
            throw new UpdateSysPropFailException("system property not updated: " + key);
        }
    }

    /**
     * Only the exact string "1" counts; an unset property reads as empty and gives false.
     */
    public static boolean isDebugBuild() {
        return "1".equals(SystemProperties.get("ro.debuggable"));
    }
}
