package unnamed;

import java.util.ArrayList;

import com.alravio.catchlog.modem.LogItem;

// 负责管理与调制解调器日志相关的功能
public class ModemLogger extends CaptureArgs {
    public ArrayList<LogItem> modemLogs;
    public String tag = ModemLogger.class.getSimpleName();

    public ModemLogger() {
        super(1);
    }

    /**
     * Holder idiom: instance is created on first access to this nested class.
     */
    public static class ModemLoggerHolder {
        public static final ModemLogger instance = new ModemLogger();
    }

}
