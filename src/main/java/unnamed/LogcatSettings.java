/*
 * Offline logcat settings stored in system properties: an on/off flag and a size value, with fixed
 * limits and a localized title.
 */
package unnamed;

import com.alravio.catchlog.CitApplication;

public class LogcatSettings extends OfflineLogConfig {
    @Override
    public boolean isEnabled() {
        // Only the exact string "true" enables it. A missing or different value reads as disabled.
        String value = SysPropAccess.get("persist.sys.offlinelog.logcat");
        return "true".equals(value);
    }

    @Override
    public void setEnabled(boolean enable) {
        SysPropAccess.set("persist.sys.offlinelog.logcat", enable ? "true" : "false");
    }

    @Override
    public String getName() {
        return "n2";
    }

    @Override
    public String getTitle() {
        return CitApplication.getApp().getString(com.alravio.catchlog.R.string.offline_logs_setting_default_logcat_title);
    }

    @Override
    public void setSize(int size) {
        SysPropAccess.set("persist.offlinelog.logcat.size", String.valueOf(size));
    }

    @Override
    public String getSizeProperty() {
        // Returns the raw property string, neither parsed nor compared with getMaxSize.
        return SysPropAccess.get("persist.offlinelog.logcat.size");
    }

    @Override
    public int getMaxSize() {
        return 1280;
    }

    @Override
    public int getDefaultSize() {
        return 640;
    }
}
