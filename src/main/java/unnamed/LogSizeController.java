/*
 * Switches four logd diag buffers (main, kernel, system and radio) on or off by writing
 * persist.logd.diag properties, with one instance shared through a lazy holder. Each setter first
 * logs the requested flag under this class's tag, then writes "true" to enable or an empty value
 * to disable. A failed write is printed and swallowed, so callers get no signal of it.
 */
package unnamed;

import android.os.SystemProperties;

import com.alravio.catchlog.modem.LogItem;

import java.util.ArrayList;

public class LogSizeController extends CaptureArgs {

    public ArrayList<LogItem> items;
    public String tag;

    /**
     * The instance is created when Holder is first touched, and class initialization makes that
     * happen once.
     */
    public static class Holder {
        public static final LogSizeController INSTANCE = new LogSizeController();
    }

    public LogSizeController() {
        super(1);
        // The tag is the simple class name, which every setter passes to Logger.logFlag.
        tag = LogSizeController.class.getSimpleName();
    }



    public void setMainLogEnabled(boolean isEnabled) {
        Logger.logFlag("logSizeUpdate checkState", isEnabled, this.tag);
        try {
            if (isEnabled) {
                SystemProperties.set("persist.logd.diag.main", "true");
            } else {
                // Disabling writes an empty value rather than "false", as the other three setters
                // also do.
                SystemProperties.set("persist.logd.diag.main", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void setKernelLogEnabled(boolean isEnabled) {
       Logger.logFlag("logSizeUpdate checkState", isEnabled, this.tag);
        try {
            if (isEnabled) {
                SystemProperties.set("persist.logd.diag.kernel", "true");
            } else {
                SystemProperties.set("persist.logd.diag.kernel", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
     
    }

    public void setSystemLogEnabled(boolean isEnabled) {
        Logger.logFlag("logSizeUpdate checkState", isEnabled, this.tag);
        try {
            if (isEnabled) {
                SystemProperties.set("persist.logd.diag.system", "true");
            } else {
                SystemProperties.set("persist.logd.diag.system", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setRadioLogEnabled(boolean isEnabled) {
        Logger.logFlag("logSizeUpdate checkState", isEnabled, this.tag);
        try {
            if (isEnabled) {
                SystemProperties.set("persist.logd.diag.radio", "true");
            } else {
                SystemProperties.set("persist.logd.diag.radio", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
      
    }


}
