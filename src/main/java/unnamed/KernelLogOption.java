/*
 * Describes the kernel log entry among the offline log options: a localized title, the name Y1, a
 * default size of 160 and a maximum of 1280. Its enabled state and size are kept as persistent
 * system properties, read and written through SysPropAccess.
 */
package unnamed;

import com.alravio.catchlog.CitApplication;
import com.alravio.catchlog.R;

public class KernelLogOption extends OfflineLogConfig {
    @Override
    public String getTitle() {
        return CitApplication.getApp().getString(R.string.cit_kernel_log_title);
    }

    @Override
    public String getName() {
        return "Y1";
    }

    @Override
    public int getDefaultSize() {
        return 160;
    }

    @Override
    public int getMaxSize() {
        return 1280;
    }

    @Override
    public String getSizeProperty() {
        // Returns the raw property text. It is not parsed or checked against getMaxSize
        // here.
        return SysPropAccess.get("persist.offlinelog.kernel.size");
    }

    @Override
    public boolean isEnabled() {
        // Only the exact text "true" counts as enabled; an absent or any other value reads as
        // disabled.
        if ("true".equals(SysPropAccess.get("persist.sys.offlinelog.logcatkernel"))) {
            return true;
        }
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        String key = "persist.sys.offlinelog.logcatkernel";
        String enabledValue = "true";
        if (enabled) {
            SysPropAccess.set(key, enabledValue);
            return;
        }
        SysPropAccess.set(key, "false");
    }

    @Override
    public void setSize(int size) {
        // The size is written as decimal text exactly as given, so 320 becomes "320".
        SysPropAccess.set("persist.offlinelog.kernel.size", String.valueOf(size));
    }
}
